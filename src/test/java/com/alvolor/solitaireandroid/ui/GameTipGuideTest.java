package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.click;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The first game tip's SHOW ME: the guide to the table customization, which starts at the settings button. */
@RunWith(AppTestRunner.class)
public class GameTipGuideTest {

    @Test
    public void showMeRunsTheGuideToTheSettings() {
        MainActivity activity = FirstLaunchPopupsTest.firstLaunch();
        click(activity, R.id.tutorialCloseButton);
        // The guide's arrow bobs over the settings button frame by frame while the looper runs on.
        click(activity, R.id.guideButton);
        assertTrue(TutorialGuideManager.getInstance().isGuidingTutorial());
        UiTestSupport.press(GamePlayUIHelper.getSettingButtonView());
        UiTestSupport.startNext(SettingActivity.class);
        assertTrue(TutorialGuideManager.getInstance().isGuidingTutorial());
    }
}
