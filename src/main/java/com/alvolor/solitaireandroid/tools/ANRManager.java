package com.alvolor.solitaireandroid.tools;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.flightTableStruct.ConfigTables;
import com.alvolor.solitaireandroid.flightTableStruct.TableGameConfig;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

/**
 * Watches the main thread for ANRs (the main thread not answering for ANR_TIMEOUT_MS) and counts
 * them across runs. Once the count reaches GameConfig.anrThreshold (0 = never), the app runs in
 * stability mode: DeviceSegmentationWrapper turns every device feature off, until the player opts
 * out in the settings (OnStabilityModeOptOutEvent), which takes effect at the next start.
 */
public class ANRManager implements EventListener {
    private static final String TAG = "ANRManager";
    private static final long ANR_TIMEOUT_MS = 5000;

    private static final String KEY_ANR_COUNT = "ANRManagerAnrCount";
    private static final String KEY_OPTED_OUT = "ANRManagerOptedOutStabilityMode";
    private static final String KEY_VIEWED_ALERT = "ANRManagerViewedStabilityAlert";

    private static ANRManager instance;

    /**
     * Read once at start, so an opt-out made in this run applies from the next one.
     */
    private final boolean optedOutAtStart;
    private static Thread watchdog;
    private static volatile boolean tickAnswered = true;

    private ANRManager() {
        optedOutAtStart = UserDefaults.getBoolean(KEY_OPTED_OUT, false);
        EagerEventDispatcher.addListener(R.string.event_stability_mode_opt_out, this);
    }

    /**
     * Called from Application.onCreate. The watchdog thread is started once per process.
     */
    public static synchronized void initialize(Application application) {
        if (instance != null) {
            EagerEventDispatcher.removeListener(R.string.event_stability_mode_opt_out, instance);
        }
        instance = new ANRManager();
        if (watchdog == null) {
            startWatchdog();
        }
    }

    /**
     * Null before initialize.
     */
    public static ANRManager getInstance() {
        return instance;
    }

    private static void startWatchdog() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                final Runnable tick = new Runnable() {
                    @Override
                    public void run() {
                        tickAnswered = true;
                    }
                };
                boolean reportedThisBlock = false;
                while (!Thread.currentThread().isInterrupted()) {
                    if (tickAnswered) {
                        reportedThisBlock = false;
                        tickAnswered = false;
                        mainHandler.post(tick);
                    }
                    try {
                        Thread.sleep(ANR_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // One block of the main thread counts once, however long it lasts.
                    if (!tickAnswered && !reportedThisBlock) {
                        reportedThisBlock = true;
                        onAnrDetected();
                    }
                }
            }
        }, "ANRWatchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    private static void onAnrDetected() {
        try {
            int count = UserDefaults.getInt(KEY_ANR_COUNT, 0) + 1;
            UserDefaults.putInt(KEY_ANR_COUNT, count);
            UserDefaults.synchronize();
            Log.w(TAG, "Main thread blocked for " + ANR_TIMEOUT_MS + " ms, count " + count);
        } catch (Exception e) {
            Log.e(TAG, "Failed to record ANR: " + e);
        }
    }

    public int getANRCount() {
        return UserDefaults.getInt(KEY_ANR_COUNT, 0);
    }

    public boolean ANRThresholdReached() {
        if (optedOutAtStart) {
            return false;
        }
        int threshold = ConfigManager.getInstance().getIntConfig(ConfigTables.GAME_CONFIG, TableGameConfig.KEY_ANR_THRESHOLD, TableGameConfig.VALUE);
        return threshold > 0 && getANRCount() >= threshold;
    }

    public boolean hasOptedOutStabilityMode() {
        return UserDefaults.getBoolean(KEY_OPTED_OUT, false);
    }

    /**
     * The stability alert shows once, after the threshold is reached.
     */
    public boolean shouldShowStabilityAlert() {
        return ANRThresholdReached() && !UserDefaults.getBoolean(KEY_VIEWED_ALERT, false);
    }

    public void setHasViewedStabilityAlert(boolean viewed) {
        UserDefaults.putBoolean(KEY_VIEWED_ALERT, viewed);
        UserDefaults.synchronize();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getId() == R.string.event_stability_mode_opt_out) {
            UserDefaults.putBoolean(KEY_OPTED_OUT, true);
            UserDefaults.synchronize();
        }
    }
}
