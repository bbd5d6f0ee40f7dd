/*
 * Static gateway to a single DeviceSegmentationManager: initialize builds it from user data and
 * profile definitions, and every other method does nothing or returns false until then. Feature
 * checks also report a feature as disabled whenever the ANR manager says its threshold is reached,
 * before the segmentation rules are consulted.
 */
package com.alvolor.solitaireandroid.ads.kaadmob.managers;

import android.content.Context;

import com.alvolor.androidsharedlibs.kadevicesegmentation.DeviceSegmentationManager;
import com.alvolor.androidsharedlibs.kadevicesegmentation.DeviceSegmentationProfile;
import com.alvolor.solitaireandroid.tools.ANRManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSegmentationWrapper {

    private static DeviceSegmentationManager segmentationManager;

    public static void updateActiveDeviceProfile() {
        if (segmentationManager == null)
            return;
        segmentationManager.updateActiveDeviceProfile();
    }

    public static void initialize(Context context, JSONObject userData, JSONArray profiles) {
        // A second call replaces the earlier manager and recomputes the active profile at once.
        segmentationManager = new DeviceSegmentationManager(context, userData, profiles);
        updateActiveDeviceProfile();
    }

    public static void updateMultiTaskStartDate() {
        if (segmentationManager == null)
            return;
        segmentationManager.updateMultiTaskStartDate();
    }

    public static void updateOnMultiTask() {
        if (segmentationManager == null)
            return;
        segmentationManager.updateOnMultiTask();
    }

    public static boolean isFeatureDisabledForDevice(String featureName) {
        if (segmentationManager == null)
            return false;

        ANRManager anrManager = ANRManager.getInstance();
        // The ANR check runs first, so a reached threshold disables every feature regardless of
        // profiles.
        if (anrManager != null && anrManager.ANRThresholdReached())
            return true;

        return segmentationManager.isFeatureDisabledForDevice(featureName);
    }

    public static boolean isProfileActive(String targetProfileID) {
        if (segmentationManager == null)
            return false;

        if (segmentationManager.getActiveProfiles() == null)
            return false;

        for (DeviceSegmentationProfile profile: segmentationManager.getActiveProfiles()) {
            if (profile == null)
                continue;

            // Matching ignores case, so "LowEnd" and "lowend" match; null profile entries are
            // skipped.
            if (profile.getProfileID().equalsIgnoreCase(targetProfileID))
                return true;
        }

        return false;
    }

    public static void updateDeviceProfiles(JSONArray profiles) {
        if (segmentationManager == null)
            return;
        segmentationManager.updateDeviceProfiles(profiles);
    }
}
