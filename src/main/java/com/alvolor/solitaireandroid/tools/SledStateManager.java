package com.alvolor.solitaireandroid.tools;

/**
 * The "sled" (stability) state reported with analytics: "anr" when the ANR threshold switched
 * the device to stability mode, "opted_out" when the player turned stability mode off, else
 * "normal".
 */
public final class SledStateManager {
    private SledStateManager() {
    }

    public static String getSledState() {
        ANRManager anrManager = ANRManager.getInstance();
        if (anrManager == null) {
            return "normal";
        }
        if (anrManager.hasOptedOutStabilityMode()) {
            return "opted_out";
        }
        if (anrManager.ANRThresholdReached()) {
            return "anr";
        }
        return "normal";
    }
}
