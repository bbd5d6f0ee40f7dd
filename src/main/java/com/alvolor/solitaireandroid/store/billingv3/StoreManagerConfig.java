/*
 * Keeps the store's feature switches as static flags with built-in defaults, read through static
 * getters. initializeConfig loads every flag from ConfigManager, while onConfigUpdate refreshes
 * all of them except iapVerifyBeforeRewardUser, which is read only at initialization.
 */
package com.alvolor.solitaireandroid.store.billingv3;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class StoreManagerConfig
{
    /**
     * These defaults stay in effect until config is loaded, and also when a read throws.
     */
    private static boolean iapVerification = true;
    private static boolean iapVerifyBeforeRewardUser = false;
    private static boolean iapLogToGaldelia = true;
    private static boolean revertFakeIapEnabled = true;
    private static boolean production = true;

    public static boolean iapVerifyOnServer() {
        return iapVerification;
    }

    public static boolean verifyBeforeReward() {
        return iapVerifyBeforeRewardUser;
    }

    public static boolean logToGaldelia() {
        return iapLogToGaldelia;
    }

    public static boolean revertFakeIAP() {
        return revertFakeIapEnabled;
    }

    public static boolean isProduction() {
        return production;
    }

    public static void onConfigUpdate()
    {
        // All four reads share one try: if the revertFakeIAP read throws, iapVerification and
        // iapLogToGaldelia already hold new values while revertFakeIAP and production keep their
        // old ones.
        try {
            iapVerification = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "iapVerification", "value", true);
            iapLogToGaldelia = ConfigManager.getInstance().getBooleanConfig("GameConfig", "iapLogToGaldelia", "value", true);
            revertFakeIapEnabled = ConfigManager.getInstance().getBooleanConfig("GameConfig", "revertFakeIAP", "value", true);
            production = ConfigManager.getInstance().getBooleanConfig("GameConfig", "isProduction", "value", true);

        } catch (Exception e) {
            Log.e("StoreManagerConfig", e.getMessage(), e);
        }
    }

    public static void initializeConfig()
    {
        // Runs the shared reads first, then reads the before-reward flag in its own try, so a
        // failure in either step does not skip the other.
        onConfigUpdate();
        try {

            // Defaults to false, while the other flags default to true.
            iapVerifyBeforeRewardUser = ConfigManager.getInstance().getBooleanConfig("GameConfig", "iapVerifyBeforeRewardUser", "value", false);

        } catch (Exception e) {
            Log.e("StoreManagerConfig", e.getMessage(), e);
        }
    }
}
