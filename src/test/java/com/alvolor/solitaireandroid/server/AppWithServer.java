package com.alvolor.solitaireandroid.server;

import android.os.Looper;
import android.view.View;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.solitaireandroid.R;
import com.alvolor.standin.gameserver.GameServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Set-up the job tests share: the game-server stand-in on 127.0.0.1 with the bundled config, the app's network
 * layer pointed at it, then the launcher MainActivity started as the program starts it, first-launch popups closed.
 */
public final class AppWithServer {

    private AppWithServer() {
    }

    public static String bundledConfig() throws IOException {
        return new String(Files.readAllBytes(Paths.get("src/main/assets/json/solitaireAndroidConfig.json")), StandardCharsets.UTF_8);
    }

    /** Starts the stand-in serving the bundled config and points the app at it. */
    public static GameServer startServer() throws IOException {
        GameServer server = new GameServer(bundledConfig()).start();
        HttpRequest.setServer(server.getUrl());
        return server;
    }

    /** Starts the app's launcher and lets its start-up requests come back. */
    public static MainActivity startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2000);
        closeIfShown(activity, R.id.tutorialCloseButton);
        closeIfShown(activity, R.id.closeButton);
        closeIfShown(activity, R.id.closeButton2);
        return activity;
    }

    public static void closeIfShown(android.app.Activity activity, int id) throws Exception {
        View button = activity.findViewById(id);
        if (button != null && button.isShown()) {
            button.performClick();
            run(500);
        }
    }

    /** Runs the main looper for the given time, letting background threads (network, handler threads) post back. */
    public static void run(long millis) throws Exception {
        for (long done = 0; done < millis; done += 16) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(1);
        }
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean runUntil(long millis, java.util.function.BooleanSupplier condition) throws Exception {
        for (long done = 0; done < millis; done += 16) {
            if (condition.getAsBoolean()) return true;
            run(16);
        }
        return condition.getAsBoolean();
    }
}
