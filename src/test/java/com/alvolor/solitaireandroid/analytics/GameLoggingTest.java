package com.alvolor.solitaireandroid.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvolor.sharedlibs.kaSesionLogs.KaSessionLogs;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.standin.gameserver.GameServer;
import com.galdelia.android.store.GaldeliaDatasource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A game start and a won game, as the program logs them through AnalyticsManager to the networks the bundled
 * config enables: Phoenix rows in its database, the session-log queue growing (its URL is obfuscated, so nothing
 * leaves), and Galdelia's user profile counting the session.
 */
@RunWith(AppTestRunner.class)
public class GameLoggingTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Event names in the Phoenix database (Room refuses the main thread, so it is read on another). */
    private static List<String> phoenixNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            return background.submit(() -> {
                List<String> names = new ArrayList<>();
                SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("phoenix-logs").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try (Cursor cursor = db.rawQuery("SELECT name FROM PhoenixLog", null)) {
                    while (cursor.moveToNext()) names.add(cursor.getString(0));
                } finally {
                    db.close();
                }
                return names;
            }).get();
        } finally {
            background.shutdown();
        }
    }

    private static int sessionLogQueue() throws Exception {
        Field field = KaSessionLogs.class.getDeclaredField("cachedRequests");
        field.setAccessible(true);
        Map<?, ?> queue = (Map<?, ?>) field.get(KaSessionLogs.getSharedInstance(RuntimeEnvironment.getApplication()));
        return queue == null ? 0 : queue.size();
    }

    @Test
    public void gameStartAndWinReachEveryEnabledNetwork() throws Exception {
        server = AppWithServer.startServer();
        AppWithServer.startApp();
        assertTrue(phoenixNames().toString(), phoenixNames().contains("Game_Start"));
        int queued = sessionLogQueue();
        assertTrue(queued > 0);
        JSONObject profile = new JSONObject(new GaldeliaDatasource(RuntimeEnvironment.getApplication()).getUserProfileData());
        assertTrue(profile.toString(), profile.getInt("session_count") >= 1);

        AppWithServer.winKlondike();

        assertTrue(AppWithServer.runUntil(10000, () -> {
            try {
                return phoenixNames().contains("GameComplete");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertTrue(sessionLogQueue() > queued);
    }
}
