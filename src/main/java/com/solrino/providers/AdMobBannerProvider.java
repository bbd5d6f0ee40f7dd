/*
 * Wraps Google Mobile Ads banners for the provider framework. initializeAdProvider only starts the
 * SDK through AdMobInitializeHelper. Once the helper reports initialization, fetchBannerAd either
 * reloads the existing AdView or builds a new one on the UI thread. The AdView's listener sets
 * mIsBannerAdReady on load, and on failure destroys and drops the view so the next fetch builds a
 * fresh one. presentAd and addToParent place the view in bannerAdsHolderFragment, and removeAd
 * detaches and destroys it. Requests carry an "npa" extra when consent is missing; reloads read
 * hasGDPRConsent, while new views read KaUserConsentManager.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.system.ads.AdMobInitializeHelper;
import com.alvolor.solitaireandroid.system.ads.AdsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

public class AdMobBannerProvider extends SolriNoBannerProvider {

    /**
     * Null until the UI-thread Runnable in createAdMobBannerAd runs; it is nulled again by
     * removeAd or a failed load.
     */
    private AdView adView;
    private boolean mIsBannerAdReady;
    /**
     * Package-private; set by updateUserDidProvideConsent and read only when an existing view is
     * reloaded.
     */
    boolean hasGDPRConsent;

    public AdMobBannerProvider() {
    }

    @Override
    public String sdkVersion() {
        return MobileAds.getVersion().toString();
    }

    @Override
    public String getNetworkName() {
        return "admob";
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        this.mActivity = activity;
        // Only starts the SDK; no banner view is created until fetchBannerAd runs after
        // initialization has finished.
        AdMobInitializeHelper.sharedInstance().initializeAdMob(mActivity);
        mIsBannerAdReady = false;
        canRequestAds = true;
        isAvailableForTablet = true;
    }

    @Override
    public boolean isReadyToPresentAd() {
        return super.isReadyToPresentAd() && mIsBannerAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);
        // Detaching first lets the view be added to the holder without it still having a parent.
        removeFromParent();
        bannerAdsHolderFragment.addBannerAdView(adView);
    }

    @Override
    public void removeAd() {
        super.removeAd();
        removeFromParent();
        // Once destroyed, the field is nulled so the next fetchBannerAd goes down the UI-thread
        // path and builds a new AdView.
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
                ((ViewGroup) adView.getParent()).removeView(adView);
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
    public void updateUserDidProvideConsent(boolean hasGDPRConsent) {
        this.hasGDPRConsent = hasGDPRConsent;
    }

    @Override
    public String getPlacementId() {
        return configurationValue1;
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();
        // A fetch made before the SDK reports initialization is dropped with no listener event, so
        // a later fetch is needed.
        if (!AdMobInitializeHelper.sharedInstance().isAdMobInitialized()) {
            return;
        }
        createAdMobBannerAd();
    }

    private void createAdMobBannerAd() {

        if (this.mActivity == null) {
            // Without an activity no AdView can be built, so the framework gets an internal error
            // instead of a load.
            solriNoProviderListener.didFailToPresentAdWithInformation(this, null, SolriNoProviderError.SolriNoProviderErrorInternal);
            return;
        }
        // An existing view is reused: only a new request is built, carrying npa when
        // hasGDPRConsent is false, and the view's size and ad unit id stay as first set.
        if (this.adView != null) {
            Bundle extras = new Bundle();
            if (!hasGDPRConsent) {
                extras.putString("npa", "1"); // NPA act a Non-Personalize-Ads
            }
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
            adView.loadAd(adRequest);
            return;
        }

        // The view is created and configured on the UI thread, so this method can return before
        // adView exists.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView = new AdView(mActivity);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(loadAdError);

                        Log.e("AdMobBanner", "Ad Failed : ErrorCode: " + loadAdError.getCode());

                        // If a loaded banner was showing, removeAd detaches, destroys and nulls
                        // it, and the null check below then skips a second destroy.
                        if (mIsBannerAdReady) {
                            removeAd();
                        }
                        mIsBannerAdReady = false;
                        if (adView != null) {
                            adView.destroy();
                        }
                        // Dropping the view makes the next fetchBannerAd build a new AdView rather
                        // than reload this one.
                        adView = null;
                        solriNoProviderListener.didFailToPresentAdWithInformation(AdMobBannerProvider.this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);

                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        Log.e("AdMobBanner", "Ad Loaded");
                        mIsBannerAdReady = true;
                        // A finished load is reported as a presentation, though the view is only
                        // placed in the holder later by presentAd.
                        solriNoProviderListener.didPresentAdWithInformation(AdMobBannerProvider.this, null);
                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                // When the build is debuggable and GlobalDebugVariables.isUsingAdMobTestAd is set,
                // a fixed ad unit id replaces configurationValue1.
                if (AppInfo.debuggable() && GlobalDebugVariables.isUsingAdMobTestAd) {
                    adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                } else {
                    adView.setAdUnitId(configurationValue1);
                }
                Bundle extras = new Bundle();
                // Consent here comes from KaUserConsentManager and is checked only when
                // userConsentDatasource is present; without consent, the request gets rdp and npa
                // and the helper is told to set rdp too.
                if (userConsentDatasource != null && !KaUserConsentManager.getSharedInstance().getUserConsent()) {
                    extras.putInt("rdp", 1);
                    AdMobInitializeHelper.sharedInstance().setRDP(mActivity, 1);
                    extras.putString("npa", "1"); // NPA act a Non-Personalize-Ads
                }
                AdRequest adRequest =
                        new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();

                // The adaptive flag is read from config each time a view is built and passed to
                // AdsManager, so other code can tell which sizing is in use.
                boolean useAdaptiveBanner = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "adaptiveBanner", "value");
                AdsManager.getInstance().setUsingAdaptiveBanner(useAdaptiveBanner);

                if (useAdaptiveBanner) {
                    AdSize adSize = getAdSize();
                    adView.setAdSize(adSize);
                    adView.loadAd(adRequest);
                } else {
                    // Without adaptive sizing, tablets get SMART_BANNER and other devices the
                    // fixed BANNER size.
                    if (isDeviceTablet) {
                        adView.setAdSize(AdSize.SMART_BANNER);
                    } else {
                        adView.setAdSize(AdSize.BANNER);
                    }
                    adView.loadAd(adRequest);
                }

            }
        });
    }

    /**
     * Converts the display width from pixels to density-independent units, the width the adaptive
     * banner size call takes for the current orientation.
     */
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Example: 1080 pixels at density 2.625 gives 1080 / 2.625 = 411.43, and the cast
        // truncates it to 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }
}
