package com.miterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvolor.sharedlibs.networking.LocalServer;
import com.miterix.database.FileSystemDatabase;
import com.miterix.database.entities.PhoenixLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoenixCloudTest {

    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /** The database refuses the main thread, so rows are read on another one. */
    private List<PhoenixLog> rows() throws Exception {
        List<PhoenixLog> batch = background.submit(FileSystemDatabase::getBatch).get();
        return batch != null ? batch : new ArrayList<>();
    }

    @Test
    public void eventsAreStoredInTheDatabaseThenSentInABatchAndRemoved() throws Exception {
        PhoenixCloud.setDimension("is_no_ads_user", "False");
        PhoenixCloud.newBuilder()
                .setupStaticEvents(false)
                .overrideSchemaValue(Schema.Base.DEVICE_UUID, "device-1")
                .build(RuntimeEnvironment.getApplication(), "com.test.cloud", "release-key");

        HashMap<String, Object> params = new HashMap<>();
        params.put("game_mode", "Klondike");
        PhoenixCloud.logEvent("Game_Start", params);
        PhoenixCloud.logEvent("GameComplete", params);

        for (int i = 0; i < 500 && rows().size() < 2; i++) Thread.sleep(10);
        List<PhoenixLog> stored = rows();
        assertEquals(2, stored.size());
        for (PhoenixLog log : stored) {
            assertEquals("device-1", log.device_uuid);
            assertEquals("Klondike", new JSONObject(log.custom).getString("game_mode"));
            assertEquals("False", new JSONObject(log.custom_dimensions).getString("is_no_ads_user"));
        }

        LocalServer server = new LocalServer("ok");
        try {
            PhoenixCloud.sendLogsNow();
            LocalServer.waitFor(() -> {
                try {
                    return !server.forms.isEmpty() && rows().isEmpty();
                } catch (Exception e) {
                    return false;
                }
            });
            assertEquals("/phoenix/logs", server.paths.get(0));
            assertEquals("com.test.cloud", server.forms.get(0).get("cloudKey"));
            JSONArray logs = new JSONArray(server.forms.get(0).get("logs"));
            assertEquals(2, logs.length());
            assertTrue(rows().isEmpty());
        } finally {
            server.stop();
        }
    }
}
