package com.alvolor.sharedlibs.kaSesionLogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvolor.sharedlibs.core.UserDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaSessionLogsTest {

    @Test
    public void eventsThatCannotBeSentPileUpInTheCacheInTheSessionLogFormat() {
        Application app = RuntimeEnvironment.getApplication();
        UserDefaults.init(app);
        KaSessionLogs sessionLogs = KaSessionLogs.getSharedInstance(app);
        sessionLogs.startSession("com.test.app", "device-1", "1.0", "7");

        HashMap<String, String> vars = new HashMap<>();
        vars.put("Game_Mode", "Klondike");
        sessionLogs.logEventAsync("Game Start", "Game", vars);
        shadowOf(Looper.getMainLooper()).idle();
        sessionLogs.logEventAsync("Game Complete", "Game", new HashMap<>(vars));
        shadowOf(Looper.getMainLooper()).idle();

        // The log URL is obfuscated: nothing is sent and both events stay cached.
        assertEquals(2, sessionLogs.cachedRequests.size());
        List<String> logs = new ArrayList<>();
        for (HashMap<String, String> request : sessionLogs.cachedRequests.values()) {
            assertEquals("com.test.app", request.get("appName"));
            assertEquals("7", request.get("flight"));
            logs.add(request.get("log"));
        }
        for (String log : logs) {
            assertTrue(log, log.startsWith("event_category=game;;;event_name=game"));
            assertTrue(log, log.contains(";;;game_mode=Klondike"));
            assertTrue(log, log.contains(";;;logid="));
        }
        assertTrue(logs.toString(), logs.get(0).contains("event_name=gamestart") || logs.get(1).contains("event_name=gamestart"));
    }

    @Test
    public void anEventCachedWhileTheCacheIsBeingSavedIsSavedToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserDefaults.init(app);
        KaSessionLogs sessionLogs = new KaSessionLogs(app);
        sessionLogs.startSession("com.test.app", "device-1", "1.0", "7");

        sessionLogs.logEventAsync("Game Start", "Game");
        sessionLogs.logEventAsync("Game Complete", "Game");
        HashMap<String, HashMap<String, String>> saved = null;
        for (int i = 0; i < 300 && (saved == null || !saved.keySet().equals(sessionLogs.cachedRequests.keySet())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            saved = KaSessionLogsDeserializer.deserialize(app, KaSessionLogs.FILENAME);
        }
        assertEquals(sessionLogs.cachedRequests.keySet(), saved.keySet());
    }
}
