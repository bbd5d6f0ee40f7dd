/*
 * Starts the MoPub SDK through one lazily created shared helper, skipping calls while a start is
 * pending or once the SDK is initialized, and running the start on the UI thread of the activity
 * taken from AdsManager.
 */
package com.alvolor.solitaireandroid.system.ads;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

public class MoPubInitializeHelper {
    private static MoPubInitializeHelper instance = null;

    private boolean initializing = false;

    public static MoPubInitializeHelper sharedInstance() {
        if (instance == null) {
            instance = new MoPubInitializeHelper();
        }

        return instance;
    }

    public void initializeMoPub(final Context context, String adUnit) {
        if (initializing || MoPub.isSdkInitialized()) {
            return;
        }

        final Activity activity = AdsManager.getInstance().getSolriNoManager().getActivity();
        // With no activity the flag stays false, so a later call can retry.
        if (activity == null) {
            return;
        }

        SdkConfiguration mopubSdkConfig = new SdkConfiguration.Builder(adUnit).build();

        // Set before posting so that calls made in between return early; only the completion
        // callback clears it.
        initializing = true;
        activity.runOnUiThread(() -> initializeSdk(context, mopubSdkConfig));
    }

    private void initializeSdk(final Context context, final SdkConfiguration mopubSdkConfig){
        MoPub.initializeSdk(
                context,
                mopubSdkConfig,
                () -> onSdkInitialized()
        );
    }

    private void onSdkInitialized(){
        initializing = false;
    }

}
