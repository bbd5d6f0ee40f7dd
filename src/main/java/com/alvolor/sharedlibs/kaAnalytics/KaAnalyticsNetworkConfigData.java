/*
 * Parses one network's JSON configuration into public fields that the network constructors copy
 * from. Required keys are read first, and optional ones are read only if present.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONObject;

public class KaAnalyticsNetworkConfigData {
    public String configurationValue4;
    public String configurationValue3;
    public String releaseKey;
    public String debugKey;
    public String networkName;
    public boolean isNetworkEnabled;
    public String enabledGEOs;
    public boolean errorLogging;

    public KaAnalyticsNetworkConfigData(JSONObject data) {
        // A missing or mistyped required key throws, and the exception is only logged. Fields
        // assigned before the failing key keep their values, and the rest stay at Java defaults
        // (null or false).
        try {
            networkName = data.getString("name");
            isNetworkEnabled = data.getInt("enable") == 1;
            releaseKey = data.getString("configurationValue1");
            debugKey = data.getString("configurationValue2");

            if (data.has("configurationValue3"))
                configurationValue3 = data.getString("configurationValue3");
            if (data.has("configurationValue4"))
                configurationValue4 = data.getString("configurationValue4");
            if (data.has("enabledGeos"))
                enabledGEOs = data.getString("enabledGeos");
            // Only the string "1" turns error logging on; any other value leaves it false.
            if (data.has("errorLogging"))
                errorLogging = data.getString("errorLogging").equals("1");

        } catch (Exception e) {
            Log.e("AnalyticsNetworkConfig", "ERROR INITIALIZE", e);
        }
    }
}
