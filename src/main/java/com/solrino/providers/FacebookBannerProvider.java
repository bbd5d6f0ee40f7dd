/*
 * Shows a Facebook Audience Network banner inside the banner holder fragment supplied by the base
 * provider. fetchBannerAd creates the AdView on first use, or after removeAd discarded it,
 * attaches it to the holder and starts a load. The shared AdListener marks the banner ready and
 * reports presentation on load, or tears the view down and reports failure on error. presentAd
 * re-attaches the view on the UI thread. removeAd detaches and destroys it, so the next fetch
 * builds a fresh one.
 */
package com.solrino.providers;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.FacebookInitializeHelper;

public class FacebookBannerProvider extends SolriNoBannerProvider {

    private static final String TAG = "FBBanner";
    private AdView mAdView;
    /**
     * True only between a successful load and the next error or removeAd; isReadyToPresentAd
     * requires it.
     */
    private boolean mIsBannerAdReady;

    /**
     * Removing first means addBannerAdView never receives a view that still has a parent.
     */
    private void reattachAdView() {
        removeFromParent();
        addToParent();
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e(TAG, "Ad Failed : ErrorCode: " + adError.getErrorCode() + " " + adError.getErrorMessage());
            // Destroying the view here makes the next fetchBannerAd create a new AdView rather
            // than reload the failed one.
            removeAd();
            mIsBannerAdReady = false;
            solriNoProviderListener.didFailToPresentAdWithInformation(FacebookBannerProvider.this, null,
                    SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.e(TAG, "Ad Loaded");
            mIsBannerAdReady = true;
            solriNoProviderListener.didPresentAdWithInformation(FacebookBannerProvider.this, null);
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    private void createBannerAd() {
        if (mActivity == null) {
            solriNoProviderListener.didFailToPresentAdWithInformation(this, null,
                    SolriNoProviderError.SolriNoProviderErrorInternal);
            return;
        }
        // An existing view is reused and only reloaded. A new one uses the 90-high banner size on
        // tablets and the 50-high size otherwise.
        if (mAdView == null) {
            AdSize adSize = AdSize.BANNER_HEIGHT_50;
            if (isDeviceTablet) {
                adSize = AdSize.BANNER_HEIGHT_90;
            }
            mAdView = new AdView(mActivity, configurationValue1, adSize);
            addToParent();
        }
        AdView.AdViewLoadConfig loadAdConfig = mAdView.buildLoadAdConfig()
                .withAdListener(mAdListener)
                .build();
        mAdView.loadAd(loadAdConfig);
    }

    @Override
    public void addToParent() {
        // Without a holder the view stays unattached until a later presentAd retries through
        // reattachAdView.
        if (bannerAdsHolderFragment == null) {
            return;
        }
        if (mAdView != null) {
            bannerAdsHolderFragment.addBannerAdView(mAdView);
        }
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();
        createBannerAd();
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        FacebookInitializeHelper.sharedInstance().initializeFacebook(activity.getApplicationContext());
        canRequestAds = true;
        isAvailableForTablet = true;
        setActivity(mActivity);
    }

    @Override
    public boolean isReadyToPresentAd() {
        return super.isReadyToPresentAd() && mIsBannerAdReady;
    }

    @Override
    public void onDestroy(Activity activity, boolean isFinal) {
        super.onDestroy(activity, isFinal);
        removeAd();
    }

    @Override
    public void presentAd() {
        super.presentAd();
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> reattachAdView());
        }
    }

    @Override
    public void removeAd() {
        super.removeAd();
        removeFromParent();
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        mIsBannerAdReady = false;
    }

    @Override
    public void removeFromParent() {
        // Only a view that has a parent is detached, and that parent must be a ViewGroup or the
        // cast throws.
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
    }
}
