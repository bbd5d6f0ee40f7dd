package com.alvolor.solitaireandroid.system;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shared set-up of the system job tests: the launcher started as Android does, a process restart
 * (managers drop what they hold and read storage again), and a config installed the way a
 * download installs it.
 */
public final class SystemTestSupport {
    private SystemTestSupport() {
    }

    public static ActivityController<MainActivity> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(500);
        return controller;
    }

    /** Runs the main looper for the given time (posted saves, delayed lifecycle events). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The given singletons forget their instance, as after the process is killed and started again. */
    public static void restart(Class<?>... managers) throws Exception {
        idle(100);
        for (Class<?> manager : managers) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static JSONObject bundledConfig() {
        return ConfigManager.getInstance().getConfigFromBinary();
    }

    /** Sets one field of the row whose pk column equals pk (adding the row if absent). */
    public static JSONObject set(JSONObject config, String table, String pkName, Object pk, String field, Object value) throws Exception {
        if (!config.has(table)) {
            config.put(table, new JSONArray());
        }
        JSONArray rows = config.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get(pkName)).equals(String.valueOf(pk))) {
                rows.getJSONObject(i).put(field, value);
                return config;
            }
        }
        rows.put(new JSONObject().put(pkName, pk).put(field, value));
        return config;
    }

    /** Hands the config to ConfigManager as a finished download and waits until it is announced. */
    public static void install(JSONObject config) throws Exception {
        final CountDownLatch announced = new CountDownLatch(1);
        EventListener listener = event -> announced.countDown();
        EagerEventDispatcher.addListener(R.string.event_config_download_complete, listener);
        ConfigManager.getInstance().onComplete(config);
        if (!announced.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("config not reloaded");
        }
        EagerEventDispatcher.removeListener(R.string.event_config_download_complete, listener);
    }
}
