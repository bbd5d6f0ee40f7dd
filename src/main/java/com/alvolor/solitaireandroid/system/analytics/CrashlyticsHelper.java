/*
 * Forwards diagnostics to Firebase Crashlytics: log lines, recorded exceptions and typed custom
 * keys. The logging and exception methods return early when the device segmentation check reports
 * the "FIREBASE" feature disabled, while the custom-key setters write without that check. Ad
 * events are serialized as JSON, and one static timestamp shared across calls measures the gap
 * between them.
 */
package com.alvolor.solitaireandroid.system.analytics;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashlyticsHelper {

    /**
     * Wall-clock millis of the last advertisement log; 0 means none logged yet in this process.
     */
    private static long lastAdTimestamp;

    static void logAdvertisement(String network, String source, String state, double value) {

        if (DeviceSegmentationWrapper.isFeatureDisabledForDevice("FIREBASE")) {
            return;
        }

        JSONObject customEventObject = new JSONObject();
        try {
            customEventObject.put("network", network);
            customEventObject.put("source", source);
            customEventObject.put("state", state);
            customEventObject.put("value", value);
            // Gap since the previous ad event, or 0 on the first. Example: previous at 10000 ms,
            // now 12500 ms, gives 2500.
            customEventObject.put("last_ad_timestamp",
                    lastAdTimestamp != 0 ? System.currentTimeMillis() - lastAdTimestamp : 0);
            // Must follow the gap computation, or the gap would be measured against this same
            // call. If a put above throws, such as for a NaN or infinite value, the timestamp
            // stays unchanged and nothing is logged.
            lastAdTimestamp = System.currentTimeMillis();
            FirebaseCrashlytics.getInstance().log("Advertisement: " + customEventObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void setCustomKey2(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    // MARK: Crash

    /**
     * Logs the given log line to Crashlytics.
     */
    public static void log(@NonNull String message) {

        if (DeviceSegmentationWrapper.isFeatureDisabledForDevice("FIREBASE")) {
            return;
        }

        // Appends ":" and the current millis, so "start" becomes "start:12345" when the clock
        // reads 12345.
        FirebaseCrashlytics.getInstance().log(message + ":" + System.currentTimeMillis());
    }

    public static void logException(Throwable throwable) {

        if (DeviceSegmentationWrapper.isFeatureDisabledForDevice("FIREBASE")) {
            return;
        }

        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    // MARK: Crash Technical Key Value

    public static void setBool(@NonNull String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setDouble(@NonNull String key, double value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setFloat(@NonNull String key, float value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setInt(@NonNull String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setLong(@NonNull String key, long value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setString(@NonNull String key, @NonNull String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
