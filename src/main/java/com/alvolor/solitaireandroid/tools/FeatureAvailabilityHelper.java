/*
 * Decides whether optional features run by combining a user choice with the device-segmentation
 * switch for that feature. Animations need the toggle on and ads need no remove-ads purchase, and
 * either one is off when the device is flagged for it.
 */
package com.alvolor.solitaireandroid.tools;

import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.store.IAPHistory;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class FeatureAvailabilityHelper {

    public static boolean shouldAnimate() {

        boolean userSetting = SettingManager.getInstance().getAnimationToggle();
        boolean unsupportedDevice = DeviceSegmentationWrapper.isFeatureDisabledForDevice("ANIMATIONS");

        // Example: with the toggle on but the device flagged for ANIMATIONS, the result is false.
        return (userSetting && !unsupportedDevice);
    }

    public static boolean shouldShowAds() {

        boolean userSetting = IAPHistory.hasBoughtIAP("com.alvolor.solitaireandroid.removeads");
        boolean unsupportedDevice = DeviceSegmentationWrapper.isFeatureDisabledForDevice("ADS");

        return (!userSetting && !unsupportedDevice);
    }

    public static boolean shouldLogBannerAttempt(){
        // Read from config under enableFeatures, bannerAttemptLogging and value.
        return ConfigManager.getInstance().getBooleanConfig("enableFeatures", "bannerAttemptLogging", "value");
    }
}
