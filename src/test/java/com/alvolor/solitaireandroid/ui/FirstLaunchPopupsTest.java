package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.assertShown;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.click;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.in;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import androidx.viewpager.widget.ViewPager;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.GameTipFragment;
import com.alvolor.solitaireandroid.ui.fragment.LevelCompleteFragment;
import com.alvolor.solitaireandroid.ui.fragment.PlayMenuPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.RateMeFragment;
import com.alvolor.solitaireandroid.ui.fragment.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The first-launch tutorial pages and the game tip that follows them. */
@RunWith(AppTestRunner.class)
public class FirstLaunchPopupsTest {

    static MainActivity firstLaunch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        run(2000);
        return activity;
    }

    @Test
    public void firstLaunchShowsTutorialPagesThenTheGameTip() {
        MainActivity activity = firstLaunch();
        assertShown(activity, R.id.popup_frame, TutorialFragment.class);
        ViewPager pages = activity.findViewById(R.id.tutorialViewPagerMain);
        assertEquals(0, pages.getCurrentItem());
        click(activity, R.id.rightArrow);
        assertEquals(1, pages.getCurrentItem());

        click(activity, R.id.tutorialCloseButton);
        assertShown(activity, R.id.popup_frame, GameTipFragment.class);
        click(activity, activity.findViewById(R.id.closeButton).isShown() ? R.id.closeButton : R.id.closeButton2);
        assertNull(in(activity, R.id.popup_frame));
    }
}
