package com.alvolor.solitaireandroid.ui;

import static com.alvolor.solitaireandroid.ui.UiTestSupport.assertShown;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.click;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.press;
import static com.alvolor.solitaireandroid.ui.UiTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.helpchatter.HelpchatterActivity;
import com.alvolor.helpchatter.SocketManager;
import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.LocalServer;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SystemTestSupport;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.crossPromo.CrossPromoManager;
import com.alvolor.solitaireandroid.tools.ANRManager;
import com.alvolor.solitaireandroid.ui.activity.LifetimeStatsActivity;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.fragment.AutoCompleteOptionFragment;
import com.alvolor.solitaireandroid.ui.fragment.DrawFragment;
import com.alvolor.solitaireandroid.ui.fragment.OrientationOptionFragment;
import com.alvolor.solitaireandroid.ui.fragment.ProfileFragment;
import com.alvolor.solitaireandroid.ui.fragment.ResetPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.RewardPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.SpiderSuitFragment;
import com.alvolor.solitaireandroid.ui.fragment.TutorialFragment;

import com.alvolor.standin.chatserver.ChatServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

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

    /** The Draw popup takes taps above the dim background, and once it closes the next row answers the first tap. */
    @Test
    public void popupTakesTapsAndTheNextRowWorksAfterIt() {
        SettingManager.getInstance().setDraw(KlondikeCustomizeSetting.DrawNumberOption.One);
        SettingActivity settings = openSettings();
        boolean handedness = SettingManager.getInstance().getHandedness();
        clickRow(settings, 8);
        UiTestSupport.tap(settings, settings.findViewById(R.id.uiPopupButton2));
        assertEquals(KlondikeCustomizeSetting.DrawNumberOption.Three, SettingManager.getInstance().getDrawNumberOption());
        RecyclerView list = settings.findViewById(R.id.settingListView);
        settings.findViewById(R.id.mainScrollView).scrollTo(0, list.getHeight());
        run(100);
        UiTestSupport.tap(settings, list.findViewHolderForAdapterPosition(10).itemView);
        assertNotEquals(handedness, SettingManager.getInstance().getHandedness());
    }

    /** Each row shows its own icon (the adapter sets it as the background): no one image is drawn over them all. */
    @Test
    public void rowsShowTheirOwnIcons() {
        RecyclerView list = openSettings().findViewById(R.id.settingListView);
        for (int row = 0; row < 2; row++) {
            ImageView icon = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.settingIcon);
            assertNull(icon.getDrawable());
            assertNotNull(icon.getBackground());
        }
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
        // The win's level-up reward comes in once the level-complete count-up has played: the player collects it.
        MainActivity main = GamePlayManager.getInstance().getMainActivity();
        for (int item = 0; item < 10 && UiTestSupport.in(main, R.id.popup_frame) instanceof RewardPopupFragment; item++) {
            AppWithServer.closeIfShown(main, R.id.collectButton);
            AppWithServer.closeIfShown(main, R.id.collectLaterButton);
        }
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

    @Test
    public void supportRowOpensTheChatWithThePlayersMetadata() throws Exception {
        ChatServer server = ChatServer.start(0);
        HttpRequest.setServer(server.getUrl());
        try {
            SettingActivity settings = openSettings();
            // The chat library keeps the server it was started with (GameManager.init, once per process).
            Helpchatter.init(settings, settings.getPackageName(), UserDataManager.getInstance().getPlayerName());
            clickRow(settings, 4);
            HelpchatterActivity chat = UiTestSupport.startNext(HelpchatterActivity.class);
            String app = settings.getPackageName();
            LocalServer.waitFor(() -> server.isConnected(app, Helpchatter.getUDID()) && server.getMetaData(app, Helpchatter.getUDID()).has("total_purchase"));
            assertTrue(server.getMetaData(app, Helpchatter.getUDID()).has("total_purchase"));
            assertTrue(chat.findViewById(com.alvolor.helpchatter.R.id.edittext_chatbox).isShown());
        } finally {
            SocketManager.getInstance().disconnect();
            HttpRequest.setServer(null);
            server.stop();
        }
    }

    @Test
    public void supportRowWithTheChatOffStartsAnEmail() throws Exception {
        SettingActivity settings = openSettings();
        ConfigManager.getInstance().getJsonEntry("enableFeatures", "helpchatter").put("value", 0);
        try {
            clickRow(settings, 4);
        } finally {
            ConfigManager.getInstance().getJsonEntry("enableFeatures", "helpchatter").put("value", 1);
        }
        Intent email = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("(Please enter your issue here)"));
    }

    @Test
    public void stabilityRowShowsPastTheAnrThresholdAndOptsOut() throws Exception {
        // An earlier run counted one ANR; with GameConfig anrThreshold 1 the app runs in stability mode.
        UserDefaults.putInt("ANRManagerAnrCount", 1);
        ConfigManager.getInstance().getJsonEntry("GameConfig", "anrThreshold").put("value", 1);
        try {
            SettingActivity settings = openSettings();
            RecyclerView list = settings.findViewById(R.id.settingListView);
            int last = list.getAdapter().getItemCount() - 1;
            clickRow(settings, last);
            TextView title = list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.settingTitle);
            assertEquals(settings.getString(R.string.stability_mode_title), title.getText().toString());
        } finally {
            ConfigManager.getInstance().getJsonEntry("GameConfig", "anrThreshold").put("value", 0);
        }
        assertTrue(ANRManager.getInstance().hasOptedOutStabilityMode());
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("turned off"));
    }

    /** The player leaves the settings screen before the promo's three-second setup: it plays only once the screen is back. */
    @Test
    public void crossPromoLeftDuringItsSetupStartsWhenTheScreenIsBack() throws Exception {
        JSONObject config = SystemTestSupport.bundledConfig();
        SystemTestSupport.set(config, "enableFeatures", "pk_key", "crossPromo", "value", 1);
        SystemTestSupport.set(config, "CrossPromo", "pk_crossPromoID", 1, "videoUrl", "https://promo.example/trailer.mp4");
        SystemTestSupport.install(config);
        CrossPromoManager.getInstance().FetchTableFromConfig();
        try {
            UiTestSupport.startGame();
            press(GamePlayUIHelper.getSettingButtonView());
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (!intent.getComponent().getClassName().equals(SettingActivity.class.getName())) {
                intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
            run(1000);
            settings.pause();
            run(4000);
            ShadowVideoView video = Shadows.shadowOf((VideoView) settings.get().findViewById(R.id.videoView));
            assertNotEquals(ShadowVideoView.START, video.getCurrentVideoState());
            settings.resume();
            run(3500);
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            assertEquals("https://promo.example/trailer.mp4", video.getVideoURIString());
        } finally {
            SystemTestSupport.install(SystemTestSupport.bundledConfig());
            CrossPromoManager.getInstance().FetchTableFromConfig();
        }
    }
}
