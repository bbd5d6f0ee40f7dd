package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.assertShown;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.click;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.run;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.LevelCompleteFragment;
import com.alvolor.solitaireandroid.ui.fragment.PlayMenuPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.RateMeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The rate-me prompt: after the level-complete screen of the third win (config rateMeSettingInitial) instead of the play menu. */
@RunWith(AppTestRunner.class)
public class RateMePromptTest {

    @Test
    public void rateMeShowsAfterTheThirdWinAndOpensTheStore() {
        MainActivity activity = UiTestSupport.startGame();
        for (int win = 1; win <= 3; win++) {
            UiTestSupport.winKlondike();
            LevelCompleteFragment complete = assertShown(activity, R.id.full_screen_fragment, LevelCompleteFragment.class);
            complete.onPressNewGameButton();
            run(2000);
            if (win < 3) {
                assertShown(activity, R.id.popup_frame, PlayMenuPopupFragment.class);
                click(activity, R.id.newGameButton);
                run(1000);
            }
        }
        assertShown(activity, R.id.popup_frame, RateMeFragment.class);
        click(activity, R.id.rateMeStart5);
        Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }
}
