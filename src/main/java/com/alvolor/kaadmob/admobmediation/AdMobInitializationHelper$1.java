package com.alvolor.kaadmob.admobmediation;

import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.alvolor.androidsharedlibs.kainterface.generic.CompletionListener;

/**
 * Completion callback for MobileAds.initialize. Success requires the adapter keyed by the
 * MobileAds class name to be READY.
 */
class AdMobInitializationHelper$1 implements OnInitializationCompleteListener {
    final AdMobInitializationHelper helper;
    final CompletionListener listener;

    AdMobInitializationHelper$1(AdMobInitializationHelper helper, CompletionListener listener) {
        this.helper = helper;
        this.listener = listener;
    }
    @Override
    public void onInitializationComplete(InitializationStatus status) {
        //adapter states are not guaranteed to be ready. Please use AdapterStatus#getInitializationState to be certain.
        this.helper.initializing.set(false);
        this.helper.startupTimer.didStop();
        // Logged before the readiness check, so failed attempts are logged too. A non-zero
        // retryCount marks the log as retried.
        AdMobInitLoggingHelper.logLTVAdMediation(status, this.helper.retryCount != 0, this.helper.startupTimer.startUpTime(), this.helper.listener);

        AdapterStatus adMobAdapterStatus = status.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");

        // If the AdMob adapter is missing or not ready, send a failure callback and return
        if (adMobAdapterStatus == null || adMobAdapterStatus.getInitializationState() != AdapterStatus.State.READY) {
            String errorMessage;
            if (adMobAdapterStatus != null) {
                errorMessage = adMobAdapterStatus.getDescription();
            } else {
                errorMessage = "AdMob adapter missing";
            }
            helper.cancelTimeout();
            listener.onFail(
                    new Throwable("AdMob not ready: " + errorMessage),
                    false
            );
            return;
        }

        // Adapter was ready, which means we have successfully
        // initialized the SDK and we can now send a completion callback.
        helper.initialized.set(true);
        Log.v("AdMobInitializationHelper", "MobileAds SDK Initialized successfully.");

        try {
            helper.cancelTimeout();

            listener.onComplete(true);
        } catch (Throwable throwable) {
            // An exception from onComplete is passed to onFail with true, and initialized stays
            // set.
            listener.onFail(throwable, true);
        }
    }
}
