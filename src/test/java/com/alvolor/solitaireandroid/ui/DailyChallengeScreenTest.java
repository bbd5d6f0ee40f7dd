package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.assertShown;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.click;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.handler;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.in;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.press;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.activity.TrophyRoomActivity;
import com.alvolor.solitaireandroid.ui.fragment.DailyChallengeFragment;
import com.alvolor.solitaireandroid.ui.fragment.HowToPlayPopupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.GregorianCalendar;

/** The daily challenge from the play menu: today's deal, the calendar, its how-to-play pages and the trophy room. */
@RunWith(AppTestRunner.class)
public class DailyChallengeScreenTest {

    /**
     * The first tap on the menu's daily challenge deals today's challenge at once; later taps open the calendar,
     * which shows its how-to-play pages on the first visit. (The managers keep these flags between the tests.)
     */
    private static MainActivity openCalendar() {
        MainActivity activity = UiTestSupport.startGame();
        press(GamePlayUIHelper.getPlayButtonView());
        click(activity, R.id.dailyChallengeButton);
        run(1000);
        if (!(in(activity, R.id.full_screen_fragment) instanceof DailyChallengeFragment)) {
            assertTrue(DailyChallengeManager.getInstance().isDuringDailyChallenge());
            press(GamePlayUIHelper.getPlayButtonView());
            click(activity, R.id.dailyChallengeButton);
            run(1000);
        }
        if (in(activity, R.id.popup_frame) instanceof HowToPlayPopupFragment) {
            click(activity, R.id.howToPlayCloseButton);
        }
        assertShown(activity, R.id.full_screen_fragment, DailyChallengeFragment.class);
        return activity;
    }

    @Test
    public void calendarPlaysTheSelectedDaysDeal() {
        MainActivity activity = openCalendar();
        // The month is built on a background thread (calendar.Calendar, an AsyncTask).
        assertTrue("the month's date cells", UiTestSupport.runUntil(() -> activity.findViewById(R.id.date_button) != null));
        // The calendar opens on today: play deals today's challenge seed.
        long seed = DailyChallengeManager.getInstance().getChallengeSeed(new GregorianCalendar());
        click(activity, R.id.playButton);
        run(1500);
        assertNull(in(activity, R.id.full_screen_fragment));
        assertEquals(GamePlayMode.Klondike, handler().getMode());
        assertEquals(seed, handler().getCurrentSeed());
        assertTrue(handler().getGameTable().isHasGame());
    }

    @Test
    public void infoButtonPagesTheHowToPlay() {
        MainActivity activity = openCalendar();
        click(activity, R.id.info_button);
        assertShown(activity, R.id.popup_frame, HowToPlayPopupFragment.class);
        ViewPager pages = activity.findViewById(R.id.howToPlayViewPagerMain);
        assertEquals(0, pages.getCurrentItem());
        click(activity, R.id.rightArrow);
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void trophyIconOpensTheTrophyRoom() {
        MainActivity activity = openCalendar();
        click(activity, R.id.trophyIcon);
        TrophyRoomActivity trophies = UiTestSupport.startNext(TrophyRoomActivity.class);
        TextView year = trophies.findViewById(R.id.uiTrophyRoomYear);
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)), year.getText().toString());
    }
}
