/*
 * Loads and shows one full-screen interstitial through the Google Mobile Ads SDK for the provider
 * framework this class extends. requestAd first checks that the shared initializer reports the SDK
 * ready, then clears canRequestAds and starts a load on the UI thread. The load callbacks set mAd,
 * mIsLoaded and didFailToFetchAd, and a successful load attaches full-screen callbacks through
 * setupAd. presentAd shows the held ad when isReadyToPresentAd passes and otherwise reports
 * NotReadyToPresent. Dismissal or a failed show clears the ad and reopens canRequestAds, and each
 * outcome is reported to solriNoProviderListener.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.AdMobInitializeHelper;

import java.util.HashMap;

public class AdMobInterstitialProvider extends SolriNoInterstitialProvider {

    /**
     * Holds the loaded ad. It is non-null only between a successful load and the next dismissal,
     * failed show, failed load or destroyAd.
     */
    private InterstitialAd mAd;
    /**
     * Kept in step with mAd, and both must be set for isReadyToPresentAd to return true.
     */
    private boolean mIsLoaded = false;

    boolean hasGDPRConsent = true;

    /**
     * Builds a new request for each load. The rdp and npa extras are added, and RDP is set on the
     * shared initializer, only when a consent datasource exists and the shared consent manager
     * reports no consent. Otherwise the extras bundle is empty.
     */
    private AdRequest getAdRequest() {
        Bundle extras = new Bundle();

        if (userConsentDatasource != null && !KaUserConsentManager.getSharedInstance().getUserConsent()) {
            extras.putInt("rdp", 1);
            AdMobInitializeHelper.sharedInstance().setRDP(mActivity, 1);
            extras.putString("npa", "1");
        }

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    private void loadAd() {
        Activity activity = getActivity();
        // With no activity the load is skipped, but canRequestAds is set back to true so a later
        // requestAd can try again.
        if (activity == null) {
            canRequestAds = true;
            return;
        }
        // InterstitialAd.load is issued from the UI thread, and its result arrives only through
        // the callback below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.load(activity, configurationValue1, getAdRequest(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mIsLoaded = true;
                        mAd = interstitialAd;
                        didFailToFetchAd = false;
                        // Full-screen callbacks are attached only here, so every newly loaded ad
                        // reports its show, dismiss and show-failure events.
                        setupAd(mAd);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        Log.e("admob", identifier + " " + loadAdError.getCode() + " " + loadAdError.getMessage());

                        mIsLoaded = false;
                        // A failed load reopens canRequestAds and sets didFailToFetchAd, which
                        // leaves the next attempt to the caller of requestAd.
                        canRequestAds = true;
                        didFailToFetchAd = true;
                        mAd = null;
                    }
                });
            }
        });
    }

    @Override protected void destroyAd() {
        super.destroyAd();

        // Drops the ad reference and the loaded flag, so isReadyToPresentAd returns false until a
        // new load succeeds.
        mAd = null;
        mIsLoaded = false;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        // The activity is stored after the base call, and then the shared helper initializes the
        // SDK with it. Setting canRequestAds to true lets the first requestAd go ahead.
        mActivity = activity;

        AdMobInitializeHelper.sharedInstance().initializeAdMob(mActivity);
        canRequestAds = true;
    }

    @Override public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (mAd == null)
            return false;

        return mIsLoaded;
    }

    @Override public void presentAd() {
        super.presentAd();

        // The attempt is reported before the readiness check, so each call yields an attempt event
        // followed by either a show or a failure report.
        this.solriNoProviderListener.didAttempToPresentAdWithInformation(this, this.customData);

        if (this.isReadyToPresentAd()) {
            mAd.show(getActivity());
            // canRequestAds reopens as soon as show is issued, but mAd stays set until a dismissal
            // or show-failure callback clears it. A requestAd arriving in between still sees a
            // ready ad and does not load.
            canRequestAds = true;
        }
        else {
            HashMap<String, String> info = new HashMap<>();
            info.put("details", "Not ready to present Ad");
            this.solriNoProviderListener.didFailToPresentAdWithInformation(this, info, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }

    }

    @Override protected void requestAd() {
        super.requestAd();

        // If the SDK is not initialized yet, this returns silently and leaves canRequestAds as it
        // was.
        if (!AdMobInitializeHelper.sharedInstance().isAdMobInitialized())
            return;

        canRequestAds = false;
        // A new load starts only when no ready ad is held, so repeated requests do not replace an
        // ad that is waiting to be shown.
        if (!isReadyToPresentAd()) {
            loadAd();
        }
    }

    private void setupAd(InterstitialAd ad) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                mIsLoaded = false;
                canRequestAds = true;

                mAd = null;

                solriNoProviderListener.didDismissAdWithInformation(AdMobInterstitialProvider.this, customData);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // A failed show uses up the ad, so it is cleared and the next requestAd loads anew.
                mIsLoaded = false;
                canRequestAds = true;
                mAd = null;

                // Maps the full-screen show error codes to provider errors
                SolriNoProviderError error;
                // For example, code 2 maps to NotReadyToPresent and code 3 maps to Unset, while
                // codes 0 and 4 and any unlisted code map to Internal.
                switch (adError.getCode()) {
                    case 0:
                        error = SolriNoProviderError.SolriNoProviderErrorInternal;
                        break;

                    case 1:
                        error = SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent;
                        break;

                    case 2:
                        error = SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent;
                        break;

                    case 3:
                        error = SolriNoProviderError.SolriNoProviderErrorUnset;
                        break;

                    case 4:
                        error = SolriNoProviderError.SolriNoProviderErrorInternal;
                        break;

                    default:
                        error = SolriNoProviderError.SolriNoProviderErrorInternal;
                        break;
                }
                solriNoProviderListener.didFailToPresentAdWithInformation(AdMobInterstitialProvider.this, customData, error);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Reports the show with customData. The dismiss and failure callbacks above report
                // with the same map.
                solriNoProviderListener.didPresentAdWithInformation(AdMobInterstitialProvider.this, customData);
            }
        });
    }

    @Override public String getNetworkName() {
        return "admob";
    }

    @Override public int lowestSupportedSystemVersion() {
        return super.lowestSupportedSystemVersion();
    }

    @Override
    public String getPlacementId() {
        // Returns the same configurationValue1 that loadAd passes as the ad unit.
        return this.configurationValue1;
    }

    @Override public String sdkVersion() {

        return MobileAds.getVersion().toString();
    }

    @Override public void updateUserDidProvideConsent(boolean hasGDPRConsent) {
        this.hasGDPRConsent = hasGDPRConsent;
    }
}
