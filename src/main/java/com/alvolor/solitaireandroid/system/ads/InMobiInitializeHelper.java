/*
 * Holds one lazily created helper that starts the InMobi SDK once. The first initializeInMobi call
 * on it passes its context and key to InMobiSdk.init, and later calls are ignored even with a
 * different key.
 */
package com.alvolor.solitaireandroid.system.ads;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

public class InMobiInitializeHelper {
    private static InMobiInitializeHelper instance;

    public static InMobiInitializeHelper sharedInstance() {
        if (instance == null) {
            instance = new InMobiInitializeHelper();
        }
        return instance;
    }

    private boolean initialized;

    public void initializeInMobi(Context context, String inMobiAppKey) {
        if (!initialized) {
            InMobiSdk.init(context, inMobiAppKey);
            initialized = true;
        }
    }
}
