package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.ViewGroup;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.events.ConfigDownloadCompleteEvent;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;

/**
 * Device segmentation: a config profile matching this device disables ads on it.
 */
@RunWith(AppTestRunner.class)
public class DeviceProfileTest {

    @Test
    public void aDeviceProfileMatchingThisDeviceTurnsAdsOff() throws Exception {
        // A downloaded config whose device profile matches this maker and disables ads.
        HashMap<String, JSONObject> profiles = ConfigManager.getInstance().getTable("DevicePerformanceProfiles");
        profiles.clear();
        profiles.put("thisMaker", new JSONObject().put("pk_profileID", "thisMaker").put("profileEnabled", "1").put("profilePriority", 1)
                .put("profileConditionType", "MANUFACTURER").put("profileConditionValue", Build.MANUFACTURER)
                .put("profileDisabledFeatures", "ADS"));
        EagerEventDispatcher.dispatch(new ConfigDownloadCompleteEvent());

        assertTrue(DeviceSegmentationWrapper.isProfileActive("thisMaker"));
        assertFalse(FeatureAvailabilityHelper.shouldShowAds());
        MainActivity activity = GameScreen.open();
        assertFalse(activity.isBannerAdEnabled());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adsBannerViewFragmentBottom)).getChildCount());
    }
}
