package com.alvolor.androidsharedlibs.kadevicesegmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A device profile whose condition matches this device disables the features it lists; a profile
 * that does not match, or is not enabled, disables nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSegmentationManagerTest {

    @Test
    public void theMatchingProfileDisablesItsFeaturesForThisDevice() throws Exception {
        JSONArray profiles = new JSONArray()
                .put(profile("thisMaker", "1", 1, "MANUFACTURER", Build.MANUFACTURER, "ADS,ANIMATIONS"))
                .put(profile("otherMaker", "1", 2, "MANUFACTURER", "nobody", "FIREBASE"))
                .put(profile("switchedOff", "0", 3, "MANUFACTURER", Build.MANUFACTURER, "PUSH_NOTIFICATION"));
        JSONObject deviceConfig = new JSONObject().put("multiTaskRefreshMins", 30);
        DeviceSegmentationManager manager = new DeviceSegmentationManager(RuntimeEnvironment.getApplication(), deviceConfig, profiles);

        assertFalse(manager.isFeatureDisabledForDevice("ADS"));
        manager.updateActiveDeviceProfile();

        assertEquals("thisMaker", manager.getActiveProfileName());
        assertTrue(manager.isFeatureDisabledForDevice("ADS"));
        assertTrue(manager.isFeatureDisabledForDevice("ANIMATIONS"));
        assertFalse(manager.isFeatureDisabledForDevice("FIREBASE"));
        assertFalse(manager.isFeatureDisabledForDevice("PUSH_NOTIFICATION"));
    }

    private static JSONObject profile(String id, String enabled, int priority, String conditionType, String conditionValue,
                                      String disabledFeatures) throws Exception {
        return new JSONObject()
                .put("profileID", id)
                .put("profileEnabled", enabled)
                .put("profilePriority", priority)
                .put("profileConditionType", conditionType)
                .put("profileConditionValue", conditionValue)
                .put("profileDisabledFeatures", disabledFeatures);
    }
}
