/*
 * Sends two user dimensions to PhoenixCloud: the no-ads flag as the strings "True" or "False", and
 * DeviceInfoHelper's RAM figure. updateDimension needs the UserDataManager singleton, and when
 * saved is true it also gathers the sent pairs into a new map.
 */
package com.alvolor.solitaireandroid.system.analytics;

import android.content.Context;

import com.alvolor.solitaireandroid.helpers.DeviceInfoHelper;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.miterix.PhoenixCloud;

import java.util.HashMap;

public class PhoenixDimensionManager {

    public static void setDimension(String dimensionName, Object value, HashMap<String, Object> saver) {
        PhoenixCloud.setDimension(dimensionName, value);
        if (saver != null) {
            saver.put(dimensionName, value);
        }
    }

    public static void updateDimension(Context context) {
        updateDimension(context, false);
    }

    public static HashMap<String, Object> updateDimension(Context context, boolean saved) {
        HashMap<String, Object> saver = null;
        if (saved) {
            saver = new HashMap<>();
        }

        UserDataManager userDataManager = UserDataManager.getInstance();
        if (userDataManager == null) {
            // Returns null with nothing sent, which a caller cannot tell apart from the null
            // returned when saved is false.
            return null;
        }
        String noAd = userDataManager.getHasNoAds() ? "True" : "False";
        setDimension(MetricsConstants.CUSTOM_DIMENSION_IS_NO_ADS_USER, noAd, saver);
        setDimension(MetricsConstants.CUSTOM_DIMENSION_TOTAL_RAM, DeviceInfoHelper.getDeviceRAM(), saver);

        return saver;
    }
}
