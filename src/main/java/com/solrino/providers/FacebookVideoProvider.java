/*
 * Wraps a Facebook rewarded video ad as a video provider. Initialization starts the Facebook SDK
 * and allows requests. requestAd builds and loads a fresh RewardedVideoAd on the UI thread unless
 * a loaded one is already waiting. The ad's listener updates canRequestAds and didFailToFetchAd
 * and forwards load, impression and close events to solriNoProviderListener. presentAd shows the
 * ad only when isReadyToPresentAd passes, and mIsShowing keeps onDestroy from tearing down an ad
 * that is on screen.
 */
package com.solrino.providers;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.FacebookInitializeHelper;

import java.util.HashMap;

public class FacebookVideoProvider extends SolriNoVideoProvider {

    private static final String TAG = "FacebookVideoProvider";

    /**
     * Null until the first createFacebookRV runnable runs, and again after onDestroy releases it.
     */
    private RewardedVideoAd mFacebookVideoAd;
    /**
     * Set just before show() and cleared in onRewardedVideoClosed, so onDestroy leaves the ad
     * alone while it is displayed.
     */
    private boolean mIsShowing = false;

    @Override
    public void initializeAdProvider(Activity activity) {

        super.initializeAdProvider(activity);

        // The SDK is started with the application context rather than the activity.
        FacebookInitializeHelper.sharedInstance().initializeFacebook(activity.getApplicationContext());

        // requestAd passes this activity to createFacebookRV, which returns without loading
        // anything when it is null.
        mActivity = activity;

        canRequestAds = true;
        didFailToFetchAd = false;

    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (mFacebookVideoAd == null) {
            return false;
        }

        return mFacebookVideoAd.isAdLoaded();
    }

    @Override
    public void onDestroy(Activity act, boolean appClosing) {
        super.onDestroy(act, appClosing);
        if (mIsShowing) {
            return;
        }
        // A loaded ad survives a destroy that is not closing the app, so it can still be shown
        // later. One still loading or failed is destroyed, and requests are re-enabled so a new
        // one can be built.
        if (mFacebookVideoAd != null) {
            if (appClosing || !mFacebookVideoAd.isAdLoaded()) {
                mFacebookVideoAd.destroy();
                mFacebookVideoAd = null;
                canRequestAds = true;
            }
        }
    }


    @Override
    public void presentAd() {
        super.presentAd();

        // The attempt is reported before readiness is checked, so every call sends an attempt
        // event followed by either a show or a failure event.
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);

        if (isReadyToPresentAd()) {
            mIsShowing = true;
            mFacebookVideoAd.show();
        } else {
            HashMap<String, String> customData = new HashMap<>();
            customData.put("details", "Not ready to present Ad");
            solriNoProviderListener.didFailToPresentAdWithInformation(this,
                    customData,
                    SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
            mIsShowing = false;
        }

    }

    @Override
    protected void requestAd() {
        super.requestAd();

        // Skipping here matters because createFacebookRV destroys the current ad, which would
        // throw away a loaded one.
        if (isReadyToPresentAd()) {
            return;
        }

        createFacebookRV(mActivity);
    }

    private void addListener(RewardedVideoAd fbRewardedVideo) {
        fbRewardedVideo.setAdListener(new RewardedVideoAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded video ad failed to load
                canRequestAds = true;
                // canRequestAds is already true here, so the caller may retry the load.
                didFailToFetchAd = true;
                Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                didFailToFetchAd = false;
                // canRequestAds stays false after a load, so no new request replaces this ad until
                // it is closed or destroyed.
                solriNoProviderListener.didPreloadAdWithInformation(FacebookVideoProvider.this, null);
                Log.e(TAG, "Rewarded video ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The impression callback, not show(), is what gets reported as presented.
                solriNoProviderListener.didPresentAdWithInformation(FacebookVideoProvider.this, null );
                // Rewarded video ad impression
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoClosed() {
                // Closing ends the showing state and re-opens requests for the next ad.
                mIsShowing = false;
                canRequestAds = true;
                solriNoProviderListener.didDismissAdWithInformation(FacebookVideoProvider.this, null);
            }

        });
    }

    //region facebook video
    /**************************
     FACEBOOK VIDEO AD (REWARDED)
     **************************/
    private void createFacebookRV(final Activity activity) {
        if (mFacebookVideoAd != null) {
            mFacebookVideoAd.destroy();
        }

        if (activity == null) return;

        // canRequestAds only becomes false once this runnable runs on the UI thread, not when the
        // request is made.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                canRequestAds = false;
                // configurationValue1 is passed as the placement ID.
                mFacebookVideoAd = new RewardedVideoAd(activity.getApplicationContext(), configurationValue1);
                // The listener is attached before loadAd so no load callback is missed.
                addListener(mFacebookVideoAd);
                mFacebookVideoAd.loadAd();

            }
        });
    }
    //endregion


}
