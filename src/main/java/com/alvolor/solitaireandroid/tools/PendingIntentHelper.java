package com.alvolor.solitaireandroid.tools;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentHelper {
    private PendingIntentHelper() {
    }

    /**
     * Flags for the app's PendingIntents: immutable (required from Android 12), and updating the
     * extras of an existing PendingIntent with the same request code.
     */
    public static int getMutability() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
