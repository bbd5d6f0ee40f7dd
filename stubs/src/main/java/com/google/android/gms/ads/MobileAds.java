// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): only the members the app calls; no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Initialization reports the SDK ready on the main looper after INITIALIZATION_MILLIS, as the real
 * SDK takes a while to start; no mediation adapter is present.
 */
public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    public static final long INITIALIZATION_MILLIS = 500;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> statusMap = new HashMap<>();
        statusMap.put(MobileAds.class.getName(), new Status(AdapterStatus.State.READY, "", 0));
        InitializationStatus status = () -> Collections.unmodifiableMap(statusMap);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) {
                listener.onInitializationComplete(status);
            }
        }, INITIALIZATION_MILLIS);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /** The ad inspector needs a test device registered with AdMob: it reports that it can't open. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(new AdInspectorError(
                AdInspectorError.ERROR_CODE_NOT_IN_TEST_MODE, "Ad inspector cannot be opened because the device is not in test mode.", ERROR_DOMAIN)));
    }

    private static final class Status implements AdapterStatus {
        private final State state;
        private final String description;
        private final int latency;

        Status(State state, String description, int latency) {
            this.state = state;
            this.description = description;
            this.latency = latency;
        }

        @Override
        public State getInitializationState() {
            return state;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public int getLatency() {
            return latency;
        }
    }
}
