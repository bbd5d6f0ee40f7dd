package com.alvolor.solitaireandroid.tools;

import android.content.Context;

import com.alvolor.sharedlibs.utils.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's Google advertising id, fetched once at start on a background thread. Empty while
 * unknown, when Play services is missing, or when the user limits ad tracking.
 */
public final class AdvertisingIdHelper {
    private static final String TAG = "AdvertisingIdHelper";

    private static volatile String advertisingId = "";

    private AdvertisingIdHelper() {
    }

    public static void setAdvertisingId(Context context) {
        final Context appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                        advertisingId = info.getId();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Advertising id not available: " + e);
                }
            }
        }, "AdvertisingIdHelper");
        thread.setDaemon(true);
        thread.start();
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }
}
