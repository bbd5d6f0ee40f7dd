/*
 * Starts the MBridge (Mintegral) SDK from a lazily created shared helper. initializeMIntegral
 * reads the app id and key from ConfigManager, keeping built-in defaults when a lookup fails or
 * gives an empty value, then calls SDK init on the activity's UI thread. The volatile flags are
 * written by the caller and by the SDK callback: initializing turns away overlapping starts, and
 * initialized turns away every call after a success.
 */
package com.solrino.helpers;

import android.app.Activity;
import android.content.Context;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

public class MIntegralInitializeHelper {

    private static MIntegralInitializeHelper sharedInstance;

    public static MIntegralInitializeHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MIntegralInitializeHelper();
        }
        return sharedInstance;
    }

    private volatile boolean initialized = false;
    private volatile boolean initializing = false;

    public void initializeMIntegral(final Activity activity) {
        String appID = "YOUR_MINTEGRAL_APP_ID";
        String appKey = "YOUR_MINTEGRAL_APP_KEY";

        // The check and the set share one lock, so two threads calling at once cannot both pass;
        // the second sees initializing and returns.
        synchronized (this) {
            if (initialized) {
                return;
            }
            if (initializing) {
                return;
            }
            initializing = true;
        }

        try {
            // If either lookup or comparison throws, the catch below leaves both defaults in
            // place.
            String configAppKey = ConfigManager.getInstance().getStringConfig("GameConfig", "mintegralAppKey", "value");
            String configAppID = ConfigManager.getInstance().getStringConfig("GameConfig", "mintegralAppID", "value");

            // An empty key is reset to the default, and an empty id leaves appID at its default,
            // so both cases end the same way.
            if(configAppKey.equals("")) {
                configAppKey = "YOUR_MINTEGRAL_APP_KEY";
            }
            if(!configAppID.equals("")) {
                appID = configAppID;
            }
            appKey = configAppKey;
        }
        catch (Exception ex) {
            // keep the default app id and key
        }

        // The anonymous Runnable can only capture effectively final locals, and appID and appKey
        // are reassigned above.
        final String finalAppID = appID;
        final String finalAppKey = appKey;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MBridgeSDK mMBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
                Map<String, String> sdkInfo = mMBridgeSDK.getMBConfigurationMap(finalAppID,
                        finalAppKey);

                // DO init SDK
                initializing = true;
                mMBridgeSDK.init(sdkInfo, activity.getApplicationContext(), new SDKInitStatusListener() {
                    @Override
                    public void onInitFail(String errorMsg) {
                        // Clearing the flag lets a later initializeMIntegral call retry after a
                        // failure.
                        initializing = false;
                        Log.e("SDKInitStatus", "onInitFail " + errorMsg);
                    }

                    @Override
                    public void onInitSuccess() {
                        initialized = true;
                        initializing = false;
                        Log.e("SDKInitStatus", "onInitSuccess");
                    }
                });
            }
        });
    }
}
