package com.alvolor.solitaireandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests: start from the launcher, close the first-launch popups, click, find. */
final class UiTestSupport {
    private UiTestSupport() {
    }

    /** Starts the LAUNCHER activity as the start command does and closes the first-launch tutorial and tip. */
    static MainActivity startGame() {
        return AppWithServer.startApp();
    }

    static GamePlayHandler handler() {
        return GamePlayManager.getInstance().getCurrentGamePlayHandler();
    }

    /** Leaves only the four kings, every card face up, and lets auto-complete play them: the game is won. */
    static GamePlayHandler winKlondike() {
        AppWithServer.winKlondike();
        return handler();
    }

    static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id) + " on screen", button);
        button.performClick();
        run(500);
    }

    static void click(View root, int id) {
        View button = root.findViewById(id);
        assertNotNull(root.getResources().getResourceEntryName(id) + " on screen", button);
        button.performClick();
        run(500);
    }

    /** A finger tap at the view's centre, sent through the window: it reaches whatever is on top there. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    static void press(View button) {
        assertNotNull(button);
        button.performClick();
        run(500);
    }

    /** The fragment a container holds now, or null. */
    static Fragment in(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Fails unless the container holds a fragment of the given class. */
    static <T extends Fragment> T assertShown(FragmentActivity activity, int containerId, Class<T> type) {
        Fragment shown = in(activity, containerId);
        assertEquals(type.getSimpleName(), shown == null ? "nothing" : shown.getClass().getSimpleName());
        return type.cast(shown);
    }

    /** Starts the activity the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Class<T> type) {
        Intent next = null;
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) next = intent;
        }
        assertNotNull(type.getSimpleName() + " started", next);
        T activity = Robolectric.buildActivity(type, next).setup().get();
        run(500);
        return activity;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of real time (work on background threads). */
    static boolean runUntil(BooleanSupplier condition) {
        for (int tries = 0; tries < 100 && !condition.getAsBoolean(); tries++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            run(16);
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for the given time, letting background threads post back. */
    static void run(long millis) {
        AppWithServer.run(millis);
    }
}
