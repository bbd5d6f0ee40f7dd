/*
 * Starts the Audience Network SDK at most once per process through a lazily created shared helper.
 */
package com.alvolor.solitaireandroid.system.ads;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class FacebookInitializeHelper {
    /**
     * Set after the first initialize call, so later calls do nothing.
     */
    private boolean initialized;

    private static FacebookInitializeHelper instance;

    public static FacebookInitializeHelper sharedInstance() {
        if(FacebookInitializeHelper.instance==null){
            FacebookInitializeHelper.instance = new FacebookInitializeHelper();
        }
        return FacebookInitializeHelper.instance;
    }

    public void initializeFacebook(Context context){
        if (!initialized){
            AudienceNetworkAds.initialize(context);
            initialized = true;
        }
    }
}
