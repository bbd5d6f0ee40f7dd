/*
 * Starts the Google Mobile Ads SDK at most once, on a background thread, and tracks whether the
 * initialize call returned without throwing. It also writes the restricted data processing value
 * into the app's default shared preferences, but only on the first call.
 */
package com.alvolor.solitaireandroid.system.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.alvolor.sharedlibs.utils.Log;

public class AdMobInitializeHelper {
    private static AdMobInitializeHelper instance;

    private boolean initialized;
    /**
     * Set on the first call and never cleared, so a start that throws is not retried.
     */
    private boolean initializing;//prevents multiple initialization.
    private boolean rdpSet = false;//once we set the rdp, we dont allow setting again.

    private void initializeMobileAds(Context context) {
        try {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                }
            });

            // Set right after MobileAds.initialize returns, not in the completion callback, so
            // true means only that the call did not throw.
            initialized = true;
        } catch (Exception e) {
            Log.e("AdMobInitializeHelper", "initialize failed " + e);
        }
    }

    public static AdMobInitializeHelper sharedInstance() {
        if (instance == null) {
            instance = new AdMobInitializeHelper();
        }
        return instance;
    }

    public void initializeAdMob(Context context) {
        if (initializing) {
            return;
        }

        initializing = true;

        //AdMob is initialized on a background thread.
        new Thread(() -> initializeMobileAds(context)).start();
    }

    /**
     * The first call wins; later calls are ignored even when they pass a different value.
     */
    public void setRDP(Activity activity, int rdp) {
        if (rdpSet) {
            return;
        }
        rdpSet = true;
        // The app's default shared preferences file is written under the key
        // "gad_rdp".
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putInt("gad_rdp", rdp);
        // apply commits in memory at once and writes to disk asynchronously.
        sharedPrefEditor.apply();
    }

    public boolean isAdMobInitialized() {
        return initialized;
    }
}
