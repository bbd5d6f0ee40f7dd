/*
 * Wraps AdColony banners for the provider framework. initializeAdProvider starts the SDK and
 * builds one listener. fetchBannerAd sends a request through that listener, and its callbacks
 * store the returned view and set mIsBannerAdReady and canRequestAds. presentAd then moves the
 * stored view into bannerAdsHolderFragment, and removeAd detaches and destroys it. canRequestAds
 * is false from the moment fetchBannerAd sends a request until either listener callback runs, so
 * this path never has two requests out at once.
 */
package com.solrino.providers;

import android.app.Activity;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.AdColonyInitializeHelper;

import java.util.HashMap;

public class AdColonyBannerProvider extends SolriNoBannerProvider {

    /**
     * Set only by onRequestFilled and cleared by removeAd; it stays null until the first filled
     * request.
     */
    private AdColonyAdView adView;
    private AdColonyAdViewListener mListener;
    /**
     * True from a filled request until the next removeAd or unfilled request; isReadyToPresentAd
     * combines it with the base class check.
     */
    private boolean mIsBannerAdReady;

    public AdColonyBannerProvider() {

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
        // configurationValue2 goes to SDK setup, while configurationValue1 is the zone id used for
        // requests and registration.
        AdColonyInitializeHelper.initializeAdColony(activity, configurationValue2);
        mIsBannerAdReady = false;
        canRequestAds = true;
        isAvailableForTablet = true;
        // Must come after mActivity is assigned, because createNewAdColonyBannerAd returns without
        // building the listener when mActivity is null.
        createNewAdColonyBannerAd();
    }

    @Override
    public boolean isReadyToPresentAd() {
        return super.isReadyToPresentAd() && mIsBannerAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);
        // Detaching first means the view is never added while it still has a parent; addToParent
        // then does nothing if the fragment or the view is null.
        removeFromParent();
        addToParent();
    }

    @Override
    public void removeAd() {
        super.removeAd();
        removeFromParent();
        if (adView != null) {
            adView.destroy();
            this.adView = null;
        }
        mIsBannerAdReady = false;
    }

    @Override
    public void removeFromParent() {
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
        }
    }

    @Override
    public void addToParent() {
        if (bannerAdsHolderFragment == null) {
            return;
        }
        if (adView != null) {
            bannerAdsHolderFragment.addBannerAdView(adView);
        }
    }

    @Override
    public void updateData(HashMap data) {
        super.updateData(data);
        // Registers configurationValue1 as a zone id with the helper after the base class has
        // processed data.
        AdColonyInitializeHelper.addAdColonyZoneID(configurationValue1);
    }

    @Override
    public void updateUserDidProvideConsent(boolean hasGDPRConsent) {
        // Consent is forwarded only once mContext is set; earlier calls are dropped, not queued.
        if (mContext == null) {
            return;
        }
        AdColonyInitializeHelper.setConsent(hasGDPRConsent);
    }

    @Override
    public String getPlacementId() {
        return configurationValue1;
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();
        AdColony.requestAdView(configurationValue1, mListener, AdColonyAdSize.BANNER);
        // Cleared after sending, so no second request goes out until onRequestFilled or
        // onRequestNotFilled sets it back to true.
        canRequestAds = false;
    }

    private void createNewAdColonyBannerAd() {
        if (mActivity == null) {
            return;
        }
        mListener = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                Log.e("AdColonyBannerProvider", "Banner Loaded");
                adView = ad;
                mIsBannerAdReady = true;
                // A filled request is reported to the framework as a presentation, even though the
                // view is only placed later by presentAd.
                solriNoProviderListener.didPresentAdWithInformation(AdColonyBannerProvider.this, null);
                canRequestAds = true;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.e("AdColonyBannerProvider", "Banner failed to load with zone " + zone);
                // A banner that was ready is torn down through removeAd, so its stale view is
                // detached and destroyed before the failure is reported.
                if (mIsBannerAdReady) {
                    removeAd();
                }
                mIsBannerAdReady = false;
                solriNoProviderListener.didFailToPresentAdWithInformation(AdColonyBannerProvider.this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
                canRequestAds = true;
            }
        };
    }


}
