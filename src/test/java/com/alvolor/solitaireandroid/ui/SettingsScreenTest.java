package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.assertShown;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.click;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.press;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.ui.activity.LifetimeStatsActivity;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.fragment.AutoCompleteOptionFragment;
import com.alvolor.solitaireandroid.ui.fragment.DrawFragment;
import com.alvolor.solitaireandroid.ui.fragment.OrientationOptionFragment;
import com.alvolor.solitaireandroid.ui.fragment.ProfileFragment;
import com.alvolor.solitaireandroid.ui.fragment.ResetPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.SpiderSuitFragment;
import com.alvolor.solitaireandroid.ui.fragment.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The settings screen, opened from the game screen's settings button, row by row. */
@RunWith(AppTestRunner.class)
public class SettingsScreenTest {

    private static SettingActivity openSettings() {
        UiTestSupport.startGame();
        GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.Klondike);
        press(GamePlayUIHelper.getSettingButtonView());
        return UiTestSupport.startNext(SettingActivity.class);
    }

    /** Clicks the row at the adapter position (rows keyed "1".."13" in order, "8" left out in Spider). */
    private static void clickRow(SettingActivity settings, int position) {
        RecyclerView list = settings.findViewById(R.id.settingListView);
        list.scrollToPosition(position);
        list.measure(0, 0);
        run(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        run(500);
    }

    @Test
    public void drawRowSwitchesKlondikeToDrawThree() {
        SettingActivity settings = openSettings();
        clickRow(settings, 8);
        assertShown(settings, R.id.popup_frame, DrawFragment.class);
        click(settings, R.id.uiPopupButton2);
        assertEquals(KlondikeCustomizeSetting.DrawNumberOption.Three, SettingManager.getInstance().getDrawNumberOption());
        assertNull(UiTestSupport.in(settings, R.id.popup_frame));
    }

    @Test
    public void drawRowInSpiderPicksTheSuits() {
        UiTestSupport.startGame();
        GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.Spider);
        press(GamePlayUIHelper.getSettingButtonView());
        SettingActivity settings = UiTestSupport.startNext(SettingActivity.class);
        clickRow(settings, 7);
        assertShown(settings, R.id.popup_frame, SpiderSuitFragment.class);
        click(settings, R.id.uiPopupButton2);
        assertEquals(SpiderCustomizeSetting.SpiderNumberOfSuit.Two, SettingManager.getInstance().getSpiderSuitOption());
    }

    @Test
    public void orientationRowSavesTheChoice() {
        SettingActivity settings = openSettings();
        clickRow(settings, 9);
        assertShown(settings, R.id.popup_frame, OrientationOptionFragment.class);
        click(settings, R.id.landscapeButton);
        assertEquals(SettingManager.OrientationOption.Landscape, SettingManager.getInstance().getOrientationOption());
    }

    @Test
    public void autoCompleteRowSavesTheChoice() {
        SettingActivity settings = openSettings();
        clickRow(settings, 7);
        assertShown(settings, R.id.popup_frame, AutoCompleteOptionFragment.class);
        click(settings, R.id.neverButton);
        assertEquals(SettingManager.AutoCompleteOption.Never, SettingManager.getInstance().getAutoCompleteOption());
    }

    @Test
    public void handednessAutoHintsAndSoundRowsToggle() {
        SettingActivity settings = openSettings();
        SettingManager setting = SettingManager.getInstance();
        boolean handedness = setting.getHandedness();
        boolean autoHints = setting.getAutoHints();
        boolean sound = setting.getSound();
        clickRow(settings, 10);
        clickRow(settings, 11);
        clickRow(settings, 12);
        assertNotEquals(handedness, setting.getHandedness());
        assertNotEquals(autoHints, setting.getAutoHints());
        assertNotEquals(sound, setting.getSound());
    }

    @Test
    public void tutorialAndProfileRowsOpenTheirPages() {
        SettingActivity settings = openSettings();
        clickRow(settings, 6);
        assertShown(settings, R.id.popup_frame, TutorialFragment.class);
        settings.onBackPressed();
        run(500);
        clickRow(settings, 1);
        assertShown(settings, R.id.popup_frame, ProfileFragment.class);
    }

    @Test
    public void lifetimeStatsRowShowsStatsAndResetsThem() {
        // A won game counts in the stats; the settings are then opened from a fresh start of the game screen.
        UiTestSupport.startGame();
        UiTestSupport.winKlondike();
        UiTestSupport.startGame();
        UiTestSupport.handler().newGame(SeedType.Random);
        run(2000);
        assertTrue(UserDataManager.getInstance().getGameModeRecordData(GamePlayMode.Klondike).getTotalGame() > 0);
        press(GamePlayUIHelper.getSettingButtonView());
        SettingActivity settings = UiTestSupport.startNext(SettingActivity.class);
        clickRow(settings, 2);
        LifetimeStatsActivity stats = UiTestSupport.startNext(LifetimeStatsActivity.class);
        click(stats, R.id.uiLifetimeStatsReset);
        assertShown(stats, R.id.popup_frame, ResetPopupFragment.class);
        click(stats, R.id.yesButton);
        assertEquals(0, UserDataManager.getInstance().getGameModeRecordData(GamePlayMode.Klondike).getTotalGame());
    }
}
