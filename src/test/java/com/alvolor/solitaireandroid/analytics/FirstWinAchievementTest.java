package com.alvolor.solitaireandroid.analytics;

import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.standin.gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The first Klondike win, signed in to Play Games: the win flow (GamePlayHandler.winGame →
 * GoogleAchievementManager.onGameWin) unlocks "just started", which the Play Games stand-in records for the player.
 */
@RunWith(AppTestRunner.class)
public class FirstWinAchievementTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static boolean unlocked(File file, String id) {
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return all.has(id) && all.getJSONObject(id).optBoolean("unlocked");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void firstWinUnlocksJustStarted() throws Exception {
        server = AppWithServer.startServer();
        MainActivity main = AppWithServer.startApp();
        GoogleManagerV2.login(main);
        assertTrue(AppWithServer.runUntil(3000, GoogleManagerV2::isLoggedIn));
        // Animations off (a player setting): the win flow runs without the card cascade.
        SettingManager.getInstance().setAnimationToggle(false);

        AppWithServer.winKlondike();

        File achievements = new File(main.getFilesDir(), "playgames/achievements.json");
        String id = main.getString(com.alvolor.solitaireandroid.R.string.achievement_just_started);
        assertTrue(AppWithServer.runUntil(10000, () -> unlocked(achievements, id)));
    }
}
