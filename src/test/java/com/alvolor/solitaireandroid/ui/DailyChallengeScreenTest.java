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

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.activity.TrophyRoomActivity;
import com.alvolor.solitaireandroid.ui.fragment.DailyChallengeFragment;
import com.alvolor.solitaireandroid.ui.fragment.HowToPlayPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.calendar.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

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
        // The month is built once its task (calendar.Calendar, an AsyncTask) is back from its worker thread.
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

    /** Day 1's cell is drawn with its number, a tap where it shows selects it, and PLAY deals that day's challenge. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstDayIsDrawnNumberedAndPlayed() {
        MainActivity activity = openCalendar();
        assertTrue(UiTestSupport.runUntil(() -> activity.findViewById(R.id.date_button) != null));
        run(500);
        View cell = ((android.view.ViewGroup) activity.findViewById(R.id.date_grid)).getChildAt(0);
        TextView number = cell.findViewById(R.id.date_Text);
        assertEquals("1", number.getText().toString());
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        // Where the number lies, some pixels stand out clearly from the cell's own colour.
        int cellColour = ((ColorDrawable) cell.findViewById(R.id.date_button).getBackground()).getColor(), textPixels = 0;
        for (int x = number.getLeft(); x < number.getRight(); x++) {
            for (int y = number.getTop(); y < number.getBottom(); y++) {
                int pixel = drawn.getPixel(x, y), difference = 0;
                for (int shift = 0; shift < 24; shift += 8) difference += Math.abs((pixel >> shift & 255) - (cellColour >> shift & 255));
                if (difference > 150) textPixels++;
            }
        }
        assertTrue("the number stands out on the cell", textPixels > 0);
        UiTestSupport.tap(activity, cell);
        GregorianCalendar first = new GregorianCalendar();
        first.set(GregorianCalendar.DAY_OF_MONTH, 1);
        long seed = DailyChallengeManager.getInstance().getChallengeSeed(first);
        click(activity, R.id.playButton);
        run(1500);
        assertEquals(seed, handler().getCurrentSeed());
    }

    /** A player who began before this month turns to last month: the task's worker leaves the page's views to the UI thread. */
    @Test
    public void lastMonthPageIsBuiltOnTheUiThread() throws Exception {
        SaveDataManager.getInstance().saveInt("challenge_start_year_month", 201909);
        MainActivity activity = openCalendar();
        DailyChallengeFragment page = assertShown(activity, R.id.full_screen_fragment, DailyChallengeFragment.class);
        assertTrue(UiTestSupport.runUntil(() -> activity.findViewById(R.id.date_button) != null));
        View left = activity.findViewById(R.id.left_button);
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        Field task = DailyChallengeFragment.class.getDeclaredField("calendar");
        task.setAccessible(true);
        Calendar month = (Calendar) task.get(page);
        month.get(10, TimeUnit.SECONDS);
        // The worker is done and the UI thread has not run since: the month's cells are still stubs.
        Field root = Calendar.class.getDeclaredField("rootView");
        root.setAccessible(true);
        ViewGroup grid = ((View) root.get(month)).findViewById(R.id.date_grid);
        assertTrue(grid.getChildAt(0) instanceof ViewStub);
        assertTrue(UiTestSupport.runUntil(() -> activity.findViewById(R.id.date_button) != null));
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
