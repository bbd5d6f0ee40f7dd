/*
 * Wraps AdColony interstitials for the provider framework. initializeAdProvider starts the SDK and
 * builds one listener, and requestAd asks for an interstitial through it. The listener's callbacks
 * keep the loaded ad in mAd and update canRequestAds and didFailToFetchAd. Because
 * isReadyToPresentAd needs a non-null mAd, presentAd shows an ad only after a fill and otherwise
 * reports a not-ready failure. An unfilled request, an expiry and a close each clear mAd and set
 * canRequestAds back to true.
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

public class AdColonyInterstitialProvider extends SolriNoInterstitialProvider {

    /**
     * Holds the loaded ad from a fill until it expires, is closed, or a later request goes
     * unfilled.
     */
    @Nullable
    private AdColonyInterstitial mAd;
    private AdColonyAdOptions mAdOptions;
    private AdColonyInterstitialListener mListener;

    public AdColonyInterstitialProvider() {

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
        this.canRequestAds = true;
        // Runs after mActivity is assigned because createNewAdColonyInterstitialAd passes
        // mActivity to the SDK setup.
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
        return mAd != null;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, customData);
        // mAd is checked again next to isReadyToPresentAd, so show() is only called on a non-null
        // ad.
        if (isReadyToPresentAd() && mAd != null) {
            mAd.show();
            // The request slot is freed as soon as show() is called, before onClosed later clears
            // mAd.
            canRequestAds = true;
            return;
        }
        HashMap<String,String> data = new HashMap<>();
        data.put("details" , "Not ready to present Ad");
        // customData goes with the attempt event, but the failure event carries only a "details"
        // entry.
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
        // Skips the request while an ad is already loaded, so a held ad is never replaced by a new
        // fetch.
        if (isReadyToPresentAd()) {
            return;
        }
        // Blocks further requests until presentAd, onRequestNotFilled, onExpiring or onClosed sets
        // the flag back to true.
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
                // canRequestAds is left false here; a loaded ad keeps the slot until it is shown,
                // expires or is closed.
                didFailToFetchAd = false;
                solriNoProviderListener.didPreloadAdWithInformation(AdColonyInterstitialProvider.this, null);

            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Example: after an unfilled request, didFailToFetchAd is true, canRequestAds is
                // true, and isReadyToPresentAd returns false until a later fill.
                mAd = null;
                didFailToFetchAd = true;
                canRequestAds = true;
                HashMap<String,String> data = new HashMap<>();
                data.put("details", "Not ready to present Ad");
                solriNoProviderListener.didFailLoadAd(AdColonyInterstitialProvider.this, data);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                // called when interstitial is opened
                solriNoProviderListener.didPresentAdWithInformation(AdColonyInterstitialProvider.this, null);
            }
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                didFailToFetchAd = false;
                canRequestAds = true;
                // An expiring ad is dropped without a listener event, so the next requestAd
                // fetches a fresh one.
                mAd = null;
            }
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                mAd = null;
                canRequestAds = true;
                // A close always reports a reward of 0.0 first and then the dismiss event, in that
                // order.
                solriNoProviderListener.didGiveRewardWithInformation(AdColonyInterstitialProvider.this, null, 0.0);
                solriNoProviderListener.didDismissAdWithInformation(AdColonyInterstitialProvider.this, null);

            }
        };
        // Set after the listener is built, so the provider starts able to request and with no
        // recorded fetch failure.
        canRequestAds = true;
        didFailToFetchAd = false;
    }

    @Override
    protected void destroyAd() {
        super.destroyAd();
    }
}
