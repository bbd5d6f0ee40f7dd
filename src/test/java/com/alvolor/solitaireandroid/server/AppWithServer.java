package com.alvolor.solitaireandroid.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.gameplay.states.GameStateMachine;
import com.alvolor.standin.gameserver.GameServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.AutoCompletePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.LevelCompleteFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Set-up the job tests share: the game-server stand-in on 127.0.0.1 with the bundled config, the app's network
 * layer pointed at it, then the launcher MainActivity started as the program starts it, first-launch popups closed.
 */
public final class AppWithServer {

    private AppWithServer() {
    }

    public static String bundledConfig() throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("json/solitaireAndroidConfig.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The bundled config with values changed, four arguments each: table, row (its pk_key or pk_id), column,
     * new value.
     */
    public static String bundledConfigWith(Object... changes) throws Exception {
        JSONObject config = new JSONObject(bundledConfig());
        for (int i = 0; i < changes.length; i += 4) {
            JSONArray rows = config.getJSONArray((String) changes[i]);
            for (int row = 0; row < rows.length(); row++) {
                JSONObject values = rows.getJSONObject(row);
                if (String.valueOf(changes[i + 1]).equals(values.optString("pk_key", values.optString("pk_id")))) {
                    values.put((String) changes[i + 2], changes[i + 3]);
                }
            }
        }
        return config.toString();
    }

    /** Starts the stand-in serving the bundled config and points the app at it. */
    public static GameServer startServer() throws IOException {
        GameServer server = new GameServer(bundledConfig()).start();
        HttpRequest.setServer(server.getUrl());
        return server;
    }

    /** Starts the app's launcher and lets its start-up requests come back. */
    public static MainActivity startApp() {
        return startAppController().get();
    }

    /** Starts the LAUNCHER activity as Android does, then finishes the start (below). */
    public static ActivityController<MainActivity> startAppController() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        finishStart(controller.get());
        return controller;
    }

    /** Lets the start-up work post back, closes the first-launch popups, then lets the deal play (up to 5 s). */
    public static MainActivity finishStart(MainActivity activity) {
        run(2000);
        closeFirstLaunchPopups(activity);
        runUntil(5000, AppWithServer::dealt);
        return activity;
    }

    /** The game takes a player's moves: its deal has played out on screen. */
    public static boolean dealt() {
        return GameStateMachine.getInstance().canDoThis(CheckInteractType.Hint);
    }

    /** Closes the tutorial and the game tip a mode shows on its first game, where they show. */
    public static void closeFirstLaunchPopups(Activity activity) {
        closeIfShown(activity, R.id.tutorialCloseButton);
        closeIfShown(activity, R.id.closeButton);
        closeIfShown(activity, R.id.closeButton2);
    }

    public static void closeIfShown(Activity activity, int id) {
        View button = activity.findViewById(id);
        if (button != null && button.isShown()) {
            button.performClick();
            run(500);
        }
    }

    /**
     * Wins the current Klondike game as a player finishing it would: every card face up with only the kings left
     * on the tableau, then auto-complete plays them one per call.
     */
    public static void winKlondike() {
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        leaveOnlyKings(handler.getGameTable());
        for (int i = 0; i < 4; i++) {
            // Each king goes once the move before it has played.
            runUntil(5000, AppWithServer::dealt);
            handler.autoCompleteNextMove();
        }
        MainActivity main = GamePlayManager.getInstance().getMainActivity();
        runUntil(15000, () -> main.getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment) instanceof LevelCompleteFragment);
        // The offer to auto-complete that came with the first king is closed, as the player closes it.
        Fragment offer = main.getSupportFragmentManager().findFragmentById(R.id.popup_frame);
        if (offer instanceof AutoCompletePopupFragment) {
            offer.getView().findViewById(R.id.closeButton).performClick();
            run(500);
        }
    }

    /** Every card face up on its foundation but the four kings, one on each of the first tableau piles. */
    public static void leaveOnlyKings(GameTable table) {
        for (CardPile pile : table.getAllPile()) pile.clear();
        for (int suit = 0; suit < 4; suit++) {
            for (int number = 0; number < 12; number++) table.getPile(SlotType.Foundation, suit).add(suit * 13 + number);
            table.getPile(SlotType.Tableau, suit).add(suit * 13 + 12);
        }
        for (Card card : table.getAllCards()) table.setCover(card, false);
    }

    /** Runs the main looper for the given time, letting background threads (network, handler threads) post back. */
    public static void run(long millis) {
        for (long done = 0; done < millis; done += 16) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
        for (long done = 0; done < millis; done += 16) {
            if (condition.getAsBoolean()) return true;
            run(16);
        }
        return condition.getAsBoolean();
    }
}
