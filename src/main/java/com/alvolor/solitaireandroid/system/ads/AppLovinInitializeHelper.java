/*
 * Starts the AppLovin SDK at most once and records when its initialization callback fires. The
 * initializing flag stops repeat calls, while sdkInitialized turns true only in the callback.
 * didFinishInitialize can therefore still be false right after initializeAppLovin returns.
 */
package com.alvolor.solitaireandroid.system.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class AppLovinInitializeHelper {
    private static AppLovinInitializeHelper instance;

    private boolean sdkInitialized;
    private boolean initializing;//so we do not initialize multiple times.

    public static  AppLovinInitializeHelper sharedInstance() {
        if (instance == null) {
            instance = new AppLovinInitializeHelper();
        }
        return instance;
    }

    public void initializeAppLovin(Context context) {
        if (initializing) {
            return;
        }

        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                sdkInitialized = true;
            }
        });

        // Set only after initializeSdk returns.
        initializing = true;
    }

    public boolean didFinishInitialize() {
        return sdkInitialized;
    }
}
