package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUiController;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.ui.fragment.LosePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.PlayOldDailyPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.RevivePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.ShufflePopupFragment;

import static com.alvolor.solitaireandroid.ads.GameScreen.click;
import static com.alvolor.solitaireandroid.ads.GameScreen.handler;
import static com.alvolor.solitaireandroid.ads.GameScreen.popup;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * With no ad filled, a rewarded video asked for (revive, shuffle, a past month's daily challenge) grants nothing.
 */
@RunWith(AppTestRunner.class)
public class RewardedNoAdTest {

    @Test
    public void aRewardedVideoAskedForWithNoAdGrantsNothing() throws Exception {
        MainActivity activity = GameScreen.open();

        // Revive: no video, so the game ends as a loss.
        handler().showEndGamePopup();
        GameScreen.run(500);
        assertTrue(popup(activity) instanceof RevivePopupFragment);
        click(activity.findViewById(R.id.uiPopupButton1));
        assertTrue(popup(activity) instanceof LosePopupFragment);
        assertFalse(handler().getRecorder().hasUseRevive());
        activity.getSupportFragmentManager().beginTransaction().remove(popup(activity)).commitNow();

        // Shuffle: no video, no shuffle granted.
        SaveDataManager.getInstance().saveInt(GamePlayUiController.KEY_SHUFFLE_HINT_AVAILABLE, 0);
        ShufflePopupFragment shuffle = new ShufflePopupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.popup_frame, shuffle).commitNow();
        click(shuffle.getView().findViewById(R.id.uiPopupButton1));
        assertEquals(0, SaveDataManager.getInstance().loadInt(GamePlayUiController.KEY_SHUFFLE_HINT_AVAILABLE, 0));
        activity.getSupportFragmentManager().beginTransaction().remove(shuffle).commitNow();

        // A past month's daily challenge: no ad, play does not start.
        List<String> calls = new ArrayList<>();
        PlayOldDailyPopupFragment oldDaily = new PlayOldDailyPopupFragment(new PlayOldDailyPopupFragment.PlayOldDailyPopupListener() {
            @Override
            public void onWatchAdAttempt() {
                calls.add("attempt");
            }

            @Override
            public void onWatchAdSuccess() {
                calls.add("success");
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(R.id.popup_frame, oldDaily).commitNow();
        click(oldDaily.getView().findViewById(R.id.watchAdButton));
        assertFalse(calls.contains("success"));
        assertTrue(oldDaily.isAdded());
    }
}
