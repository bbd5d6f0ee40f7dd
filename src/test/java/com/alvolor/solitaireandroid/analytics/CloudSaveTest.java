package com.alvolor.solitaireandroid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.googleSavedGame.GoogleSavedGameManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.CloudSaveFragment;
import com.alvolor.standin.gameserver.GameServer;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/**
 * Cloud save, signed in to Play Games: the level-complete popup of a win saves the game data to a snapshot at the
 * end of its entrance animation (so animations stay on); a snapshot picked in the saved-games screen (its result as
 * GoogleSavedGameManager receives it) is loaded back over the local data and the cloud-save screen confirms it.
 */
@RunWith(AppTestRunner.class)
public class CloudSaveTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void winSavesToASnapshotThatLoadsBack() throws Exception {
        server = AppWithServer.startServer();
        MainActivity main = AppWithServer.startApp();
        GoogleManagerV2.login(main);
        assertTrue(AppWithServer.runUntil(3000, GoogleManagerV2::isLoggedIn));
        SaveDataManager.getInstance().saveString("playerName", "Saved Player");

        AppWithServer.winKlondike();
        File snapshots = new File(main.getFilesDir(), "playgames/snapshots");
        assertTrue("snapshot written", AppWithServer.runUntil(60000, () -> {
            File[] files = snapshots.listFiles();
            if (files == null) return false;
            for (File file : files) {
                if (file.getName().endsWith(".data") && file.length() > 0) return true;
            }
            return false;
        }));

        SaveDataManager.getInstance().saveString("playerName", "Changed Later");
        Intent picked = new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, "picked");
        GoogleSavedGameManager.getInstance().onActivityResult(GoogleSavedGameManager.REQUEST_CODE_SAVED_GAMES_UI, Activity.RESULT_OK, picked);

        assertTrue("cloud-save screen", AppWithServer.runUntil(5000, () -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CloudSaveFragment && fragment.isVisible()) return true;
            }
            return false;
        }));
        assertEquals("Saved Player", SaveDataManager.getInstance().loadString("playerName", ""));
    }
}
