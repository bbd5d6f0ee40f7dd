/*
 * Wraps AdColony full-screen ads as a video provider, using the same interstitial request and
 * listener API as the interstitial provider. initializeAdProvider starts the SDK and creates one
 * listener. requestAd fetches through that listener unless an ad is already held, and the
 * callbacks store the ad in mAd or clear it while updating canRequestAds and didFailToFetchAd.
 * presentAd shows mAd when isReadyToPresentAd passes and reports a not-ready failure otherwise.
 * Closing an ad reports a reward of 0.0 followed by a dismiss event.
 */
package com.solrino.providers;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.solitaireandroid.system.ads.AdColonyInitializeHelper;

import java.util.HashMap;

public class AdColonyVideoProvider extends SolriNoVideoProvider {

    /**
     * Non-null only between a filled request and the next expiry, close or unfilled request.
     */
    @Nullable
    private AdColonyInterstitial mAd;
    private AdColonyAdOptions mAdOptions;
    private AdColonyInterstitialListener mListener;

    public AdColonyVideoProvider() {

    }

    @Override
    public String sdkVersion() {
        return AdColony.getSDKVersion();
    }

    @Override
    public String getNetworkName() {
        return "adcolony";
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        this.mActivity = activity;
        canRequestAds = true;
        // Must follow the mActivity assignment, since the listener setup hands mActivity to the
        // SDK initializer.
        createNewAdColonyInterstitialAd();
    }

    @Override
    public int lowestSupportedSystemVersion() {
        return super.lowestSupportedSystemVersion();
    }

    @Override
    public void updateUserDidProvideConsent(boolean hasGDPRConsent) {
        AdColonyInitializeHelper.setConsent(hasGDPRConsent);
    }

    @Override
    public String getPlacementId() {
        return configurationValue1;
    }

    @Override
    public boolean isReadyToPresentAd() {
        boolean readyToPresent = super.isReadyToPresentAd();
        if (!readyToPresent) {
            return false;
        }
        // Readiness needs both the base class conditions and a loaded ad; a null mAd always yields
        // false.
        return mAd != null;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, customData);
        // The repeated null check on mAd guards show() even if readiness logic changes.
        if (isReadyToPresentAd() && mAd != null) {
            mAd.show();
            // Requests become possible again right after show(), before the onClosed callback
            // arrives.
            canRequestAds = true;
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("details", "Not ready to present Ad");
        // The failure event carries a "details" entry, while the attempt event above carries
        // customData.
        solriNoProviderListener.didFailToPresentAdWithInformation(this, data, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
    }

    @Override
    public void updateData(HashMap data) {
        super.updateData(data);
        AdColonyInitializeHelper.addAdColonyZoneID(configurationValue1);
    }

    @Override
    protected void requestAd() {
        super.requestAd();
        // A request is skipped while an ad is already loaded, so the held ad is kept.
        if (isReadyToPresentAd()) {
            return;
        }
        // Stays false until presentAd or a callback other than onRequestFilled sets it back to
        // true.
        canRequestAds = false;
        AdColony.requestInterstitial(configurationValue1, mListener, mAdOptions);
    }

    private void createNewAdColonyInterstitialAd() {

        AdColonyInitializeHelper.initializeAdColony(mActivity, configurationValue2);
        mAdOptions = new AdColonyAdOptions();

        mListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                mAd = ad;
                // A fill clears the fetch-failure flag but leaves canRequestAds false while the ad
                // is held.
                didFailToFetchAd = false;
                solriNoProviderListener.didPreloadAdWithInformation(AdColonyVideoProvider.this, null);

            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                mAd = null;
                // Example: an unfilled request leaves mAd null, didFailToFetchAd true and
                // canRequestAds true, so the next requestAd call sends a fresh request.
                didFailToFetchAd = true;
                canRequestAds = true;
                HashMap<String, String> data = new HashMap<>();
                data.put("details", "Not ready to present Ad");
                solriNoProviderListener.didFailLoadAd(AdColonyVideoProvider.this, data);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                // called when interstitial is opened
                solriNoProviderListener.didPresentAdWithInformation(AdColonyVideoProvider.this, null);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                didFailToFetchAd = false;
                canRequestAds = true;
                // An expired ad is discarded without a listener event; canRequestAds is already
                // true, so the next requestAd fetches again.
                mAd = null;
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                mAd = null;
                canRequestAds = true;
                // The reward event always carries 0.0 and is sent before the dismiss event.
                solriNoProviderListener.didGiveRewardWithInformation(AdColonyVideoProvider.this, null, 0.0);
                solriNoProviderListener.didDismissAdWithInformation(AdColonyVideoProvider.this, null);

            }
        };
        // Reset after the listener is built, so the provider starts ready to request with no
        // recorded failure.
        canRequestAds = true;
        didFailToFetchAd = false;
    }

    @Override
    protected void destroyAd() {
        super.destroyAd();
    }
}
