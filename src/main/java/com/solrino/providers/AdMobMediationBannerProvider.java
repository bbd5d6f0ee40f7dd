/*
 * Shows a banner through Google Mobile Ads and its mediation adapters inside a holder fragment.
 * fetchBannerAd waits for the shared initializer and then calls createAdMobBannerAd. On the UI
 * thread, that method either reloads the existing AdView or builds a new one with paid-event and
 * load listeners, picks the ad unit and size, and loads it. A successful load sets
 * mIsBannerAdReady and reports a present to the listener, and a failure destroys the view and
 * reports NotReadyToPresent. presentAd and addToParent move the view into bannerAdsHolderFragment,
 * removeAd destroys it, and updateUserDidProvideConsent passes consent on to the mediated
 * networks' SDKs.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.ironsource.mediationsdk.IronSource;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.system.ads.AdMobInitializeHelper;
import com.alvolor.solitaireandroid.system.ads.AdsManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;
import com.unity3d.ads.metadata.MetaData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class AdMobMediationBannerProvider extends SolriNoBannerProvider {

    /**
     * Created lazily on the first fetch and reused by later fetches. It is set back to null after
     * a load failure or removeAd.
     */
    private AdView adView;

    /**
     * Set only when a load succeeds. It is cleared on load failure, on removeAd and at
     * initialization, and it is the value isReadyToPresentAd returns.
     */
    private boolean mIsBannerAdReady;

    private void createAdMobBannerAd() {

        // With no activity, no view can be built, so the failure is reported at once as Internal.
        if (mActivity == null) {
            solriNoProviderListener.didFailToPresentAdWithInformation(this, customData, SolriNoProviderError.SolriNoProviderErrorInternal);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a view already exists, only a new request is built and loaded. Its listeners,
                // ad unit and size stay as they were when it was created.
                if (adView != null) {
                    Bundle extras = new Bundle();

                    if (userConsentDatasource != null && !KaUserConsentManager.getSharedInstance().getUserConsent()) {
                        extras.putInt("rdp", 1);
                        AdMobInitializeHelper.sharedInstance().setRDP(mActivity, 1);
                        extras.putString("npa", "1");
                    }

                    AdRequest adRequest;
                    if (AppInfo.debuggable()) {
                        String android_id = Settings.Secure.getString(mActivity.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        String deviceId = md5(android_id).toUpperCase();
                        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }
                    else {
                        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }

                    adView.loadAd(adRequest);
                    return;
                }
                adView = new AdView(mActivity);
                // Records revenue for paid events that arrive before the first load. The value is
                // converted from micros, so 2,500,000 micros is logged as 2.5. onAdLoaded replaces
                // this listener.
                adView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        AnalyticsManager.getInstance().setLastAdMobBannerCurrencyCode(adValue.getCurrencyCode());
                        AnalyticsManager.getInstance().setLastAdMobBannerValue(adValue.getValueMicros() / 1000000.0d);
                        AnalyticsManager.getInstance().setLastAdMobBannerPrecisionType(adValue.getPrecisionType());
                        AnalyticsManager.getInstance().setLastAdMobBannerAdNetwork(adView.getResponseInfo().getMediationAdapterClassName());
                        AnalyticsManager.getInstance().logCachedBannerAdViewedEvent();
                    }
                });
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        Log.e("AdMobBanner", "Ad Failed : ErrorCode: " + errorCode.getCode());
                        // removeAd already destroys and clears the view when the banner was ready.
                        // The null check below covers that case before destroying it again.
                        if (mIsBannerAdReady) {
                            removeAd();
                        }
                        mIsBannerAdReady = false;
                        if (adView != null) {
                            adView.destroy();
                        }
                        adView = null;
                        // After a failure there is no view left, so the next fetchBannerAd builds
                        // a new one with fresh listeners.
                        solriNoProviderListener.didFailToPresentAdWithInformation(AdMobMediationBannerProvider.this, customData, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.e("AdMobBanner", "Ad Loaded");
                        mIsBannerAdReady = true;
                        // Replaces the paid listener set at creation with one that also writes
                        // customData, so revenue is recorded once per paid event.
                        adView.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                // Paid events after load add the mediation adapter class to
                                // customData, creating the map when needed, and log the
                                // revenue to analytics. The present callback
                                // below may run before this key exists.
                                if (customData == null) {
                                    customData = new HashMap<>();
                                }
                                customData.put("mediation", adView.getResponseInfo().getMediationAdapterClassName());
                                AnalyticsManager.getInstance().setLastAdMobBannerCurrencyCode(adValue.getCurrencyCode());
                                AnalyticsManager.getInstance().setLastAdMobBannerValue(adValue.getValueMicros() / 1000000.0d);
                                AnalyticsManager.getInstance().setLastAdMobBannerPrecisionType(adValue.getPrecisionType());
                                AnalyticsManager.getInstance().setLastAdMobBannerAdNetwork(adView.getResponseInfo().getMediationAdapterClassName());
                                AnalyticsManager.getInstance().logCachedBannerAdViewedEvent();
                            }
                        });
                        // A loaded banner is reported as presented even if it is not attached yet.
                        // presentAd or addToParent is what places it in the fragment.
                        solriNoProviderListener.didPresentAdWithInformation(AdMobMediationBannerProvider.this, customData);
                    }

                    @Override
                    public void onAdOpened() {

                    }
                });

                // A fixed test ad unit is used only when the app is debuggable and the debug flag
                // is set. Every other build uses configurationValue1.
                if (AppInfo.debuggable() && GlobalDebugVariables.isUsingAdMobTestAd) {
                    // banner test ad from admob
                    adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                }
                else {
                    adView.setAdUnitId(configurationValue1);
                }

                AdRequest adRequest;
                Bundle extras = new Bundle();

                if (userConsentDatasource != null && !KaUserConsentManager.getSharedInstance().getUserConsent()) {
                    extras.putInt("rdp", 1);
                    AdMobInitializeHelper.sharedInstance().setRDP(mActivity, 1);
                    extras.putString("npa", "1");
                }

                if (AppInfo.debuggable()) {
                    String android_id = Settings.Secure.getString(mActivity.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    String deviceId = md5(android_id).toUpperCase();
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }
                else {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }

                // The config flag chooses the sizing mode and is stored in AdsManager. Adaptive
                // sizing uses getAdSize, and otherwise tablets get SMART_BANNER and other devices
                // get BANNER.
                boolean usingAdaptiveBanner = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "adaptiveBanner", "value");
                AdsManager.getInstance().setUsingAdaptiveBanner(usingAdaptiveBanner);

                if (usingAdaptiveBanner) {
                    AdSize adaptiveSize = getAdSize();
                    adView.setAdSize(adaptiveSize);
                    adView.loadAd(adRequest);
                }
                else {
                    if (isDeviceTablet) {
                        adView.setAdSize(AdSize.SMART_BANNER);
                    }
                    else {
                        adView.setAdSize(AdSize.BANNER);
                    }
                    adView.loadAd(adRequest);
                }
            }
        });

    }

    /**
     * Converts the display width from pixels to dp and truncates it to an int. For example, 1080
     * px at density 2.625 gives 411.43, which becomes 411 dp. It then asks the SDK for an anchored
     * adaptive size at that width for the current orientation.
     */
    private AdSize getAdSize() {

        // Use the full screen width in dp as the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.mActivity, adWidth);
    }

    /**
     * Returns the digest as lowercase hex, two digits per byte, so the result always has 32
     * characters. Each byte is masked with 0xFF so negative bytes do not sign-extend, and then it
     * is padded on the left. For example, byte 10 becomes "0a" and byte -1 becomes "ff". If MD5 is
     * unavailable, the empty string is returned.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        }
        catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    @Override
    public void addToParent() {
        // Does nothing when there is no holder fragment or no view yet.
        if (this.bannerAdsHolderFragment == null) {
            return;
        }

        if (this.adView != null) {
            this.bannerAdsHolderFragment.addBannerAdView(this.adView);
        }
    }

    @Override public void fetchBannerAd() {
        super.fetchBannerAd();

        // If the SDK is not initialized yet, this returns without creating a view or reporting
        // anything.
        if (!AdMobInitializeHelper.sharedInstance().isAdMobInitialized()) return;

        createAdMobBannerAd();
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        mActivity = activity;

        AdMobInitializeHelper.sharedInstance().initializeAdMob(mActivity);

        // Resets readiness, allows requests and marks the provider as usable on tablets before any
        // fetch.
        mIsBannerAdReady = false;
        canRequestAds = true;
        isAvailableForTablet = true;

    }

    @Override public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd())
            return false;

        // Readiness requires the base checks and a successful load. No attachment to a parent is
        // needed.
        return mIsBannerAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        // The attempt is reported before the view is moved.
        this.solriNoProviderListener.didAttempToPresentAdWithInformation(this, customData);

        // The view is detached from any current parent first, because an Android view can have
        // only one parent at a time.
        removeFromParent();
        bannerAdsHolderFragment.addBannerAdView(adView);
    }

    @Override
    public void removeAd() {
        super.removeAd();
        // The view is detached before it is destroyed, so the fragment does not keep a dead view.
        // mIsBannerAdReady is cleared even when there was no view.
        removeFromParent();

        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        mIsBannerAdReady = false;
    }

    @Override
    public void removeFromParent() {
        if (this.adView != null && this.adView.getParent() != null) {
            ((ViewGroup) this.adView.getParent()).removeView(this.adView);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean hasGDPRConsent) {
        super.updateUserDidProvideConsent(hasGDPRConsent);

        // Without an activity, none of the networks are updated, because the MetaData objects
        // below need one.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Two separate MetaData objects are committed, one for the gdpr.consent key and one for
        // the privacy.consent key, and both get the same flag.
        MetaData metaData = new MetaData(activity);
        metaData.set("gdpr.consent", hasGDPRConsent);
        metaData.commit();

        MetaData metaData2 = new MetaData(activity);
        metaData2.set("privacy.consent", hasGDPRConsent);
        metaData2.commit();

        IronSource.setConsent(hasGDPRConsent);
        // do_not_sell is the inverse of consent: it is "true" when consent is false.
        IronSource.setMetaData("do_not_sell", (!hasGDPRConsent) ? "true" : "false");

        AppLovinPrivacySettings.setHasUserConsent(hasGDPRConsent, Application.getInstance());
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // The AdColony options are marked as GDPR-required, with the consent string "1" when
        // consent is given and "0" when it is not, and are then applied to the SDK.
        appOptions.setGDPRConsentString(hasGDPRConsent ? "1" : "0").setGDPRRequired(true);

        AdColony.setAppOptions(appOptions);
    }

    @Override public String getNetworkName() {
        return "admob";
    }

    @Override
    public String getPlacementId() {
        // Returns configurationValue1, which is the ad unit used unless the debug test ad is
        // active.
        return this.configurationValue1;
    }

    @Override public String sdkVersion() {

        return MobileAds.getVersion().toString();
    }
}
