/*
 * Wraps a Facebook Audience Network interstitial as a SolriNo interstitial provider. requestAd
 * builds and loads a new InterstitialAd only when none is ready. canRequestAds then stays false
 * until the load fails or a shown ad is dismissed. The provider is its own InterstitialAdListener:
 * load results set didFailToFetchAd, while display, click and dismissal are forwarded to
 * solriNoProviderListener with the current customData.
 */
package com.solrino.providers;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.alvolor.solitaireandroid.system.ads.FacebookInitializeHelper;

public class FacebookInterstitialProvider extends SolriNoInterstitialProvider implements InterstitialAdListener {

    protected InterstitialAd facebookInterstitialAd;

    /**
     * Blocks further requests while this load is in flight. The old ad's listener is cleared
     * before it is destroyed, so its late callbacks cannot reach this provider. The load itself
     * runs on the UI thread.
     */
    protected void createFacebookInterstitial(Activity activity, String placementId) {
        canRequestAds = false;
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.setAdListener(null);
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = new InterstitialAd(activity, placementId);
        facebookInterstitialAd.setAdListener(this);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookInterstitialAd.loadAd();
            }
        });
    }

    @Override
    protected void destroyAd() {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return "facebook";
    }

    @Override
    public String getPlacementId() {
        return configurationValue1;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        FacebookInitializeHelper.sharedInstance().initializeFacebook(activity.getApplicationContext());
        canRequestAds = true;
        setActivity(activity);
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (super.isReadyToPresentAd()) {
            // Ready means the base class agrees, an ad object exists, it has loaded, and the SDK
            // has not invalidated it.
            if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAdClicked(Ad ad) {
        solriNoProviderListener.didClickAdWithInformation(this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        didFailToFetchAd = false;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        didFailToFetchAd = true;
        // Re-enabling requests lets the next requestAd build a fresh interstitial after a failed
        // load.
        canRequestAds = true;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        solriNoProviderListener.didDismissAdWithInformation(this, customData);
        canRequestAds = true;
        // Destroying the shown ad makes isReadyToPresentAd false, so the next requestAd creates a
        // new one.
        facebookInterstitialAd.destroy();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        solriNoProviderListener.didPresentAdWithInformation(this, customData);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void presentAd() {
        // The attempt is reported only when customData is set. show is called only if the ad is
        // ready, and otherwise nothing happens.
        if (customData != null) {
            solriNoProviderListener.didAttempToPresentAdWithInformation(this, customData);
        }
        if(isReadyToPresentAd()) {
            facebookInterstitialAd.show();
        }
    }

    @Override
    protected void requestAd() {
        super.requestAd();
        if (mActivity == null) {
            return;
        }
        if (!isReadyToPresentAd()) {
            if (mActivity == null) {
                return;
            }
            createFacebookInterstitial(mActivity, configurationValue1);
        }
    }

    @Override
    public String sdkVersion() {
        return "5.4.0";
    }
}
