// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here): only the members the app calls; it writes breadcrumbs, custom keys and non-fatal exceptions to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(@NonNull String message) {
        Log.i(TAG, message);
    }

    public void recordException(@NonNull Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public void setCustomKey(@NonNull String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public void setCustomKey(@NonNull String key, boolean value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull String key, double value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull String key, float value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull String key, int value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull String key, long value) {
        setCustomKey(key, String.valueOf(value));
    }
}
