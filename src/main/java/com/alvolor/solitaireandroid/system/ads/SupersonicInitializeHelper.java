/*
 * Starts the IronSource SDK at most once per process, either in demand-only mode with a
 * caller-supplied key, or in full mode with the key taken from game config.
 */
package com.alvolor.solitaireandroid.system.ads;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class SupersonicInitializeHelper {
    /**
     * One flag covers both entry points, so whichever init method runs first wins and the other
     * becomes a no-op.
     */
    private boolean initialized;

    private static SupersonicInitializeHelper instance;

    public static SupersonicInitializeHelper sharedInstance() {
        if(SupersonicInitializeHelper.instance==null){
            SupersonicInitializeHelper.instance = new SupersonicInitializeHelper();
        }
        return SupersonicInitializeHelper.instance;
    }

    public void initializeDemandOnly(Activity activity, String appKey){
        if (!initialized){
            // Demand-only init registers rewarded video and interstitial units in one call.
            IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
            initialized = true;
        }
    }

    public void initializeSupersonic(Activity activity){
        if (!initialized){
            ConfigManager configManager = ConfigManager.getInstance();
            // Reads the app key from the GameConfig section, and three init calls then register
            // rewarded video, interstitial and offerwall with that key.
            String appKey = configManager.getStringConfig("GameConfig", "supersonicAppKey", "value");
            IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            IronSource.init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.init(activity, appKey, IronSource.AD_UNIT.OFFERWALL);
            initialized = true;
        }
    }
}
