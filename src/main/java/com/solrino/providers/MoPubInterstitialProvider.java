/*
 * Wraps a MoPub interstitial for the SolriNo provider framework and keeps at most one
 * MoPubInterstitial in a field. It reports that ad's lifecycle to solriNoProviderListener.
 * requestAd builds a fresh ad on the main thread only when the activity is set, the SDK is
 * initialized and no ready ad exists; the load listener then updates the shared canRequestAds and
 * didFailToFetchAd flags. After a load, a runnable registered with MoPubCancelHandler discards the
 * ad unless a show stops it first. onDestroy tears down the ad and its countdown unless the ad is
 * ready and destruction is not forced.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solrino.MoPubCancelHandler;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.MoPubInitializeHelper;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;

public class MoPubInterstitialProvider extends SolriNoInterstitialProvider implements KaUserConsent {

    /**
     * The single live interstitial; ad creation, the countdown runnable and onDestroy replace it
     * or set it to null.
     */
    private MoPubInterstitial mMoPubInterstitialAd;
    /**
     * Countdown runnable for the currently loaded ad, kept so the same instance can be passed to
     * stopCountdown when the ad is shown, replaced or destroyed.
     */
    private Runnable cancelHandler;

    private void createNewMoPubInterstitialAd() {

        // MoPubInterstitial is built from mActivity; without it nothing is posted and
        // canRequestAds keeps its current value.
        if (mActivity == null) {
            return;
        }

        // Creation, listener setup and loading are posted to the main looper, so they run after
        // this method has returned, not inline.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous ad goes first, with its listener detached so its late callbacks
                    // cannot change the flags or the new ad field.
                    if (mMoPubInterstitialAd != null) {
                        mMoPubInterstitialAd.setInterstitialAdListener(null);
                        mMoPubInterstitialAd.destroy();
                        mMoPubInterstitialAd = null;
                    }

                    // Left running, a countdown from the previous ad would later destroy the new
                    // ad through the shared field.
                    if (cancelHandler != null) {
                        MoPubCancelHandler.getInstance().stopCountdown(cancelHandler);
                        cancelHandler = null;
                    }

                    mMoPubInterstitialAd = new MoPubInterstitial(mActivity, configurationValue1);
                    mMoPubInterstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            // canRequestAds is left false here, so no new load starts while a
                            // loaded ad waits to be shown or to expire.
                            didFailToFetchAd = false;
                            // If this runnable fires before onInterstitialShown stops it, it
                            // discards the loaded ad, marks the fetch as failed and reopens
                            // requests.
                            cancelHandler = new Runnable() {
                                @Override
                                public void run() {
                                    if (mMoPubInterstitialAd != null) {
                                        mMoPubInterstitialAd.destroy();
                                        mMoPubInterstitialAd.setInterstitialAdListener(null);
                                        mMoPubInterstitialAd = null;
                                    }
                                    canRequestAds = true;
                                    didFailToFetchAd = true;
                                    Log.e("Mopub", "Destroyed from timer");
                                }
                            };
                            MoPubCancelHandler.getInstance().startCountdown(cancelHandler);
                            Log.e("Mopub", "Interstitial Loaded");
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                            // Failure reopens requests and flags the fetch as failed; the failed
                            // ad object stays in the field until the next creation replaces it.
                            canRequestAds = true;
                            didFailToFetchAd = true;
                            Log.e("Mopub", "Interstitial Failed " + errorCode.toString());
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {
                            // The countdown is stopped once the ad is on screen, so the timer
                            // cannot destroy an ad that is being shown.
                            solriNoProviderListener.didPresentAdWithInformation(MoPubInterstitialProvider.this, customData);
                            if (cancelHandler != null) {
                                MoPubCancelHandler.getInstance().stopCountdown(cancelHandler);
                                cancelHandler = null;
                            }
                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {
                            solriNoProviderListener.didClickAdWithInformation(MoPubInterstitialProvider.this);
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            solriNoProviderListener.didDismissAdWithInformation(MoPubInterstitialProvider.this, customData);
                            // Requests reopen only on dismissal, so a shown ad blocks new loads
                            // until it is closed.
                            canRequestAds = true;
                        }
                    });
                    // Closed before load(); only failure, dismissal, the countdown runnable and
                    // onDestroy set it back to true.
                    canRequestAds = false;
                    mMoPubInterstitialAd.load();
                    Log.e("Mopub", "Load Ad");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void destroyAd() {
        // Only the SDK object is destroyed; the field, its listener and any countdown are left as
        // they are.
        if (mMoPubInterstitialAd != null) {
            mMoPubInterstitialAd.destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return "mopub";
    }

    @Override
    public String getPlacementId() {
        return configurationValue1;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        // MoPub is initialized with the same ad unit id that later builds the interstitial;
        // mActivity is set last, so requestAd returns early until this method has finished.
        MoPubInitializeHelper.sharedInstance().initializeMoPub(activity, configurationValue1);
        canRequestAds = true;
        mActivity = activity;
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        // A null ad counts as not ready, after the base class gate has passed.
        if (mMoPubInterstitialAd != null) {
            return mMoPubInterstitialAd.isReady();
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy(Activity activity, boolean forceDestroy) {
        super.onDestroy(activity, forceDestroy);
        // Teardown runs when an ad exists and either it is not ready or forceDestroy is true.
        // Example: isReady true and forceDestroy false keeps the ad for a later show; isReady
        // false destroys it whatever forceDestroy is.
        if ((mMoPubInterstitialAd != null && (!mMoPubInterstitialAd.isReady())) || (mMoPubInterstitialAd != null && forceDestroy)) {
            Log.e("Destroy", name + " destroyed " + activity.getLocalClassName() + " isReady: " + mMoPubInterstitialAd.isReady() + " forced " + forceDestroy);
            mMoPubInterstitialAd.setInterstitialAdListener(null);
            mMoPubInterstitialAd.destroy();
            mMoPubInterstitialAd = null;
            // Requests reopen and the pending countdown is cancelled so it cannot act on a later
            // ad.
            canRequestAds = true;
            if (cancelHandler != null) {
                MoPubCancelHandler.getInstance().stopCountdown(cancelHandler);
                cancelHandler = null;
            }
            Log.e("Mopub", name + " Interstitial Ad Destroyed.");
        }
    }

    @Override
    public void presentAd() {
        // The attempt is reported before readiness is checked, so a failed call yields an attempt
        // followed by a failure.
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);
        if (isReadyToPresentAd()) {
            try {
                // Reached only after isReadyToPresentAd returned true, which also means the field
                // is non-null.
                mMoPubInterstitialAd.show();
            } catch (Exception e) {
                // A throwing show() is reported as an internal error carrying customData, while
                // the not-ready branch below sends its own details map.
                solriNoProviderListener.didFailToPresentAdWithInformation(this, customData, SolriNoProviderError.SolriNoProviderErrorInternal);
            }
        } else {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("details", "Not ready to present Ad");
            solriNoProviderListener.didFailToPresentAdWithInformation(this, extras, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    @Override
    public String sdkVersion() {
        return "5.18.0";
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        // Skips silently when there is no activity or MoPub is not yet initialized; a later
        // requestAd has to retry.
        if (mActivity == null) {
            return;
        }

        if (MoPub.isSdkInitialized() == false) {
            return;
        }

        // A ready ad is kept; only a missing or not-ready one is replaced.
        if (!isReadyToPresentAd()) {
            createNewMoPubInterstitialAd();
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        // Consent maps onto grant or revoke; with no manager available the change is dropped, not
        // kept for later.
        final PersonalInfoManager mgr = MoPub.getPersonalInformationManager();

        // Be sure to check to make sure that `mgr` is non-null here

        if (mgr != null) {
            if (userDidProvideConsent) {
                mgr.grantConsent();
            } else {
                mgr.revokeConsent();
            }
        }
    }

}
