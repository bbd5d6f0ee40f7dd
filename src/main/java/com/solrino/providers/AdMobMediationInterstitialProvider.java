/*
 * Loads and shows AdMob interstitial ads for the SolriNo provider framework, and passes privacy
 * consent on to several mediated ad libraries. requestAd waits for the shared AdMob initializer,
 * then loadAd fetches an InterstitialAd on the UI thread. When a load succeeds, the ad is stored
 * and setupAd attaches revenue and full-screen callbacks to it. mAd, mIsLoaded and the inherited
 * canRequestAds flag change together: a load failure, a dismissal or a show failure clears the ad
 * and reopens requests. presentAd shows the ad only while isReadyToPresentAd holds; otherwise it
 * reports NotReadyToPresent to the listener.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.system.ads.AdMobInitializeHelper;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashMap;

public class AdMobMediationInterstitialProvider extends SolriNoInterstitialProvider {

    /**
     * The loaded ad; null until a load succeeds, and null again after dismissal, a show failure or
     * destroyAd.
     */
    private InterstitialAd mAd;
    /**
     * Set true only by a successful load; isReadyToPresentAd needs it together with a non-null
     * mAd.
     */
    private boolean mIsLoaded = false;
    /**
     * Last consent value passed to updateUserDidProvideConsent; it starts as true until that
     * method is called.
     */
    boolean hasGDPRConsent = true;

    /**
     * Builds the request with an extras bundle for the AdMob adapter. The bundle is filled only
     * when a consent data source is set and the shared consent manager reports no consent: then
     * rdp=1 and npa="1" are added, and the helper's RDP setting is updated as a side effect of
     * each such request. Otherwise the bundle stays empty.
     */
    private AdRequest getAdRequest()
    {
        Bundle extras = new Bundle();
        if (userConsentDatasource!=null ){
            if (!KaUserConsentManager.getSharedInstance().getUserConsent() ){
                extras.putInt("rdp", 1);
                AdMobInitializeHelper.sharedInstance().setRDP(this.mActivity, 1);	// indicates that you don't want your devices to be served personalized ads.
                extras.putString("npa", "1");
            }
        }
        AdRequest.Builder builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest request = builder.build();

        return request;
    }
    private void loadAd()
    {
        // Without an activity nothing is loaded, and canRequestAds is reopened so a later
        // requestAd can try again.
        final Activity activity = getActivity();
        if (activity == null)
        {
            canRequestAds = true;
            return;
        }
        // InterstitialAd.load is started from the UI thread; its callbacks update the shared
        // fields below.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InterstitialAd.load(getActivity(), configurationValue1,
                        getAdRequest(), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // A failed load clears the ad, reopens requests and sets
                                // didFailToFetchAd for the framework to read.
                                mIsLoaded = false;
                                canRequestAds = true;
                                didFailToFetchAd = true;
                                mAd = null;

                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd Ad) {
                                super.onAdLoaded(Ad);
                                mIsLoaded = true;
                                mAd = Ad;
                                didFailToFetchAd = false;
                                // The listener hears of the preload before setupAd attaches the
                                // revenue and full-screen callbacks to the new ad.
                                solriNoProviderListener.didPreloadAdWithInformation(AdMobMediationInterstitialProvider.this, customData);
                                setupAd(mAd);
                            }
                        });
            }
        });
    }

    /**
     * Attaches callbacks to a freshly loaded ad: paid events record revenue in AnalyticsManager,
     * and full-screen events reset this provider's state and relay the event to the listener.
     */
    private void setupAd(final InterstitialAd ad){
        ad.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // customData is created on first use so that the mediation adapter name reaches
                // the later dismiss and failure callbacks, which pass customData along.
                if (customData == null){
                    customData = new HashMap<String, String>();
                }
                customData.put("mediation", ad.getResponseInfo().getMediationAdapterClassName());

                AnalyticsManager.getInstance().setLastAdMobInterstitialCurrencyCode(adValue.getCurrencyCode());
                // Revenue arrives in micros; dividing by 1000000 gives the unit value, so 1500000
                // micros becomes 1.5.
                AnalyticsManager.getInstance().setLastAdMobInterstitialValue(((double) adValue.getValueMicros() / 1000000));
                AnalyticsManager.getInstance().setLastAdMobInterstitialPrecisionType(adValue.getPrecisionType());
                AnalyticsManager.getInstance().setLastAdMobInterstitialAdNetwork(ad.getResponseInfo().getMediationAdapterClassName());
            }
        });

        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // State is cleared before the listener is told, so a requestAd made from inside
                // the listener finds isReadyToPresentAd false and starts a new load.
                mIsLoaded = false;
                canRequestAds = true;
                mAd = null;
                solriNoProviderListener.didDismissAdWithInformation(AdMobMediationInterstitialProvider.this, customData);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                SolriNoProviderError providerError;
                // The AdMob error code is mapped to a framework error: 1 and 2 give
                // NotReadyToPresent, 3 gives Unset, and 0, 4 or any other code give Internal. For
                // example, code 2 yields SolriNoProviderErrorNotReadyToPresent.
                switch (adError.getCode()){
                    case 0: providerError = SolriNoProviderError.SolriNoProviderErrorInternal;break;
                    case 1: providerError = SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent;break;
                    case 2: providerError = SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent;break;
                    case 3: providerError = SolriNoProviderError.SolriNoProviderErrorUnset;break;
                    case 4: providerError = SolriNoProviderError.SolriNoProviderErrorInternal;break;
                    default: providerError = SolriNoProviderError.SolriNoProviderErrorInternal;
                }
                mIsLoaded = false;
                canRequestAds = true;
                mAd = null;
                solriNoProviderListener.didFailToPresentAdWithInformation(AdMobMediationInterstitialProvider.this, customData, providerError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Only the listener is notified here; state is reset later, on dismissal or on a
                // show failure.
                solriNoProviderListener.didPresentAdWithInformation(AdMobMediationInterstitialProvider.this, customData);
            }
        });
    }


    @Override
    protected void destroyAd() {
        // The reference and the loaded flag are dropped after the superclass teardown, so
        // isReadyToPresentAd reports false until a new load succeeds.
        super.destroyAd();

        mAd = null;

        mIsLoaded = false;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        mActivity = activity;
        // AdMob setup goes through the shared helper, and requestAd checks that helper's
        // isAdMobInitialized before it loads.
        AdMobInitializeHelper.sharedInstance().initializeAdMob(this.mActivity);
        canRequestAds = true;
    }

    @Override
    public boolean isReadyToPresentAd() {
        // Ready only when the superclass agrees, an ad is held and the loaded flag is set; all
        // three must hold.
        if (!super.isReadyToPresentAd())
        {
            return false;
        }
        if (mAd == null)
        {
            return false;
        }
        return mIsLoaded;
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // IronSource is told of each activity pause and resume, alongside the superclass.
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        IronSource.onResume(activity);
    }

    @Override
    public void presentAd() {
        super.presentAd();
        // The attempt is reported to the listener before readiness is checked. Each call therefore
        // gives an attempt event followed by either a show or a failure report.
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, customData);

        if (isReadyToPresentAd()){
            mAd.show(this.getActivity());
            // Requests are reopened right after show is called rather than on dismissal.
            canRequestAds = true;

        } else {
            // When nothing can be shown, a fresh map with a details entry is sent instead of
            // customData.
            HashMap<String, String> data = new HashMap<>();
            data.put("details", "Not ready to present Ad");
            solriNoProviderListener.didFailToPresentAdWithInformation(this, data, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        if (!AdMobInitializeHelper.sharedInstance().isAdMobInitialized()){ //wait until initialized before making ad request
            return;
        }

        // Requests are closed before loading; the load failure, dismissal and show-failure
        // callbacks reopen them. If an ad is already ready, no load starts and requests stay
        // closed until presentAd or one of those callbacks reopens them.
        canRequestAds = false;

        if (!isReadyToPresentAd()) {
            loadAd();
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean didProvideConsent) {
        super.updateUserDidProvideConsent(didProvideConsent);

        // The value is stored even when there is no activity, but it is passed on to the ad
        // libraries only when an activity exists.
        hasGDPRConsent = didProvideConsent;
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Unity Ads metadata gets the consent under two keys, and each set is committed on its
        // own.
        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", hasGDPRConsent);
        gdprMetaData.commit();

        MetaData privacyMetaData = new MetaData(activity);
        privacyMetaData.set("privacy.consent", hasGDPRConsent);
        privacyMetaData.commit();

        IronSource.setConsent(hasGDPRConsent);
        // do_not_sell is the inverse of consent: consent true sends "false", and no consent sends
        // "true".
        IronSource.setMetaData("do_not_sell", hasGDPRConsent ? "false" : "true");

        AppLovinPrivacySettings.setHasUserConsent(hasGDPRConsent, Application.getInstance());

        AdColonyAppOptions options = AdColonyMediationAdapter.getAppOptions();
        // AdColony receives "1" for consent and "0" otherwise, with GDPR always marked as
        // required; the options object is then applied back.
        options.setGDPRConsentString(hasGDPRConsent ? "1" : "0").setGDPRRequired(true);
        AdColony.setAppOptions(options);
    }

    @Override
    public String getNetworkName() {
        return "admob";
    }

    @Override
    public String getPlacementId() {
        // configurationValue1 is the ad unit passed to InterstitialAd.load.
        return configurationValue1;
    }

    @Override
    public int lowestSupportedSystemVersion() {
        return super.lowestSupportedSystemVersion();
    }

    @Override
    public String sdkVersion() {
        // Reports the version of the Google Mobile Ads SDK as a string.
        return MobileAds.getVersion().toString();
    }
}
