/*
 * Shows interstitials through the shared KaAdsManager and reports each stage to analytics.
 * showInterstitialAd checks the strategy's preload flag and provider readiness, stores the
 * caller's callback and an InterstitialAd record, then asks the manager to present; the outcome
 * arrives later through the listener methods. The attempt, failure and dismissal callbacks log
 * analytics with the source set for the current show, and failure or dismissal also runs the
 * stored callback. State such as the pending callback lives on the object registered through
 * setSolriNoManager.
 */
package com.alvolor.solitaireandroid.ads.kaadmob.managers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.interstitial.InterstitialAdPreloader;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoListeners;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaAdsManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.ads.applovinmax.behaviours.LevelInterstitialAdChecker;
import com.alvolor.solitaireandroid.ads.kaadmob.AdProviderHelper;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ads.kaadmob.SolitaireKaAdMobStrategy;
import com.alvolor.solitaireandroid.ads.kaadmob.adModels.InterstitialAd;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;

import java.util.HashMap;

public class InterstitialManager implements SolriNoListeners.SolriNoInterstitialListener {
    private static InterstitialManager instance;
    private InterstitialAd currentAd;
    private KaAdsManager kaAdsManager;
    /**
     * Source label attached to every analytics event; it is set at each show, even when the ad
     * turns out not to be ready.
     */
    private String currentIntSource;
    private Runnable pendingCallback;

    public InterstitialManager() {

    }

    public static InterstitialManager sharedInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    private boolean isPreloadEnabled() {
        return SolitaireKaAdMobStrategy.getInstance().isPreloadEnabledForAdType(KooAdType.KooAdTypeInterstitial);
    }

    /**
     * Ready means the manager currently selects an interstitial provider and that provider can
     * present now.
     */
    public boolean isAdReady() {
        KaAdsManager manager = resolveAdsManager();
        SolriNoProvider provider = manager.getProviderOfType(KooAdType.KooAdTypeInterstitial);
        return provider != null && provider.isReadyToPresentAd();
    }

    public boolean isAdAvailable() {
        // Counts ads held by the Google Mobile Ads interstitial preloader for the strategy's ad
        // unit, independent of isAdReady.
        int adInventoryCount = InterstitialAdPreloader.getNumAdsAvailable(SolitaireKaAdMobStrategy.getInstance().getAdUnit(KooAdType.KooAdTypeInterstitial));
        return adInventoryCount > 0;
    }

    public void showInterstitialAd(Activity currentActivity, @Nullable Runnable callback, String interstitialSource) {

        // With preloading disabled the method returns without running the callback, so callers
        // cannot rely on it in that case.
        if (!isPreloadEnabled()) {
            return;
        }

        setCurrentIntSource(interstitialSource);
        // Without a ready ad the callback runs immediately and nothing is logged to analytics.
        if (!isAdReady()) {
            Log.d("InterstitialManager", "Show failed: Ad not ready / No Fill");
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // Kept until a failure or dismissal callback runs it; a second show before then replaces
        // it.
        pendingCallback = callback;

        currentAd = new InterstitialAd();
        // This provider is the one reported in the attempt analytics event, rather than the one
        // passed to that callback.
        currentAd.provider = AdProviderHelper.getBestAd(KooAdType.KooAdTypeInterstitial);
        currentAd.adWasClicked = false;

        Log.d("InterstitialManager", "Attempting to present Ad");
        KaAdsManager manager = resolveAdsManager();
        manager.presentAd(currentActivity, KooAdType.KooAdTypeInterstitial);

    }

    private KaAdsManager resolveAdsManager() {
        // The field takes precedence when set; otherwise the globally shared manager is used.
        if (kaAdsManager != null) {
            return kaAdsManager;
        }

        return KaAdsManagerInstance.getInstance().getKaAdsManager();
    }

    public void setSolriNoManager(@NonNull KaAdsManager manager) {
        manager.setInterstitialListener(this);
    }

    public String getINTStatusForLogging() {
        // Checks run in this order and the first match wins, so a no-ads user with no fill is
        // reported as "exempt".
        if (UserDataManager.getInstance().getHasNoAds()) {
            return "exempt";
        }
        if (!isAdReady()) {
            return "no fill";
        }
        if (!LevelInterstitialAdChecker.getInstance().shouldShowAd()) {
            return "not met";
        }
        return "ready";
    }

    public void setCurrentIntSource(String source) {
        currentIntSource = source;
    }

    @Override
    public void didPreloadInterstitialAdWithInformation(SolriNoProvider adsProvider, HashMap<String, Object> info) {
    }

    @Override
    public void didFailToPresentInterstitialAdWithInformation(SolriNoProvider adsProvider, HashMap<String, Object> eventInfo, String errorMessage) {
        // Keep track for Analytics
        Log.d("InterstitialManager", "didFailToPresentInterstitialAdWithInformation()");
        AnalyticsManager.getInstance().logInterstitialAdViewed(adsProvider, eventInfo, MetricsConstants.Status.FAILED, errorMessage, currentIntSource);
        // Cleared after running so a later failure or dismissal callback cannot run it again.
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    @Override
    public void didPresentInterstitialAdWithInformation(SolriNoProvider adsProvider, HashMap<String, Object> eventInfo) {
        Log.d("InterstitialManager", "didPresentInterstitialAdWithInformation()");
    }

    @Override
    public void didDismissInterstitialAdWithInformation(SolriNoProvider adsProvider, HashMap<String, Object> eventInfo) {
        Log.d("InterstitialManager", "didDismissInterstitialAdWithInformation()");
        // A dismissal counts as a successful view.
        AnalyticsManager.getInstance().logInterstitialAdViewed(adsProvider, eventInfo, MetricsConstants.Status.SUCCESS, "na", currentIntSource);
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    @Override
    public void didGiveRewardWithInformation(SolriNoProvider adsProvider, HashMap<String, Object> eventInfo, double reward) {
        Log.d("InterstitialManager", "didGiveRewardWithInformation()");
    }

    @Override
    public void didFailToLoadAd(SolriNoProvider adsProvider, String errorMessage) {
        Log.d("InterstitialManager", "didFailToLoadAd()");
    }

    @Override
    public void didClickAdWithInformation(SolriNoProvider adsProvider) {
        Log.d("InterstitialManager", "attemptTodidClickAdWithInformationPresentInterstitialAdWithInformation()");
    }

    @Override
    public void didAttemptToPresentInsterstitialAdWithInformation(SolriNoProvider adsProvider, HashMap<String, Object> eventInfo) {
        // Needs currentAd from showInterstitialAd; logs that ad's provider instead of adsProvider.
        AnalyticsManager.getInstance().logInterstitialAdViewed(currentAd.provider, eventInfo, MetricsConstants.Status.ATTEMPT, "na", currentIntSource);
    }
}
