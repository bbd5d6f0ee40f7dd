/*
 * Presents rewarded video ads through a KaAdsManager and runs the caller's callback once the ad
 * ends. showRewardedAd checks that preloading is on and a video provider is ready. It then stores
 * the callback, the source label and a RewardedVideoAd record, and asks the manager to present.
 * The manager reports back through the SolriNoVideoAdListener methods here, which
 * setSolriNoManager has to register. The dismiss and fail methods log the outcome with the stored
 * provider and source, then run and clear the stored callback. A single lazily created instance
 * holds this state, so only the latest request's callback is kept.
 */
package com.alvolor.solitaireandroid.ads.kaadmob.managers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAdPreloader;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoListeners;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaAdsManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ads.kaadmob.SolitaireKaAdMobStrategy;
import com.alvolor.solitaireandroid.ads.kaadmob.adModels.RewardedVideoAd;
import com.alvolor.solitaireandroid.core.GameManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;

import java.util.HashMap;

/** RewardedVideoManager
 *
 simplify the logic for presenting rewarded ads and capturing the user's callback
 */
public class RewardedVideoManager implements SolriNoListeners.SolriNoVideoAdListener {
    private static RewardedVideoManager instance;
    /**
     * Callback of the request in flight. It is set only when a present is attempted, and run and
     * cleared by dismiss or fail. A second showRewardedAd before then replaces it.
     */
    private Runnable rewardCallback;
    /**
     * Record of the ad being presented. The listener methods read its provider for analytics, so
     * they depend on showRewardedAd having set it.
     */
    private RewardedVideoAd rewardedAd;
    private String currentRvSource; //for logging

    // Custom KaAdsManager used instead of the shared instance when set.
    // Generally, this remains null so the shared KaAdsManager is used.
    private KaAdsManager kaAdsManager = null;

    /**
     * Preloading is a per-ad-type switch held by the strategy. When it is off, showRewardedAd does
     * nothing at all, and the callback is not run either.
     */
    private boolean isPreloadEnabled() {
        return SolitaireKaAdMobStrategy.getInstance().isPreloadEnabledForAdType(KooAdType.KooAdTypeVideo);
    }

    /**
     * Returns the override when one is set, otherwise the shared manager from
     * KaAdsManagerInstance. Every readiness check and present in this class goes through here.
     */
    private KaAdsManager getAdsManager() {
        if (kaAdsManager != null) {
            return kaAdsManager;
        }
        return KaAdsManagerInstance.getInstance().getKaAdsManager();
    }

    public static RewardedVideoManager sharedInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }


    /**
     * Status label for analytics. A no-ads user reports exempt even if an ad is loaded; otherwise
     * the label is ready or no fill, taken from isAdReady.
     */
    public String getRVStatusForLogging() {
        if (UserDataManager.getInstance().getHasNoAds()) {
            return "exempt";
        } else if (isAdReady()) {
            return "ready";
        }
        return "no fill";
    }

    /**
     * Asks the Google preloader how many rewarded ads are buffered for the video ad unit, and any
     * count above zero counts as available. This differs from isAdReady, which asks the mediation
     * provider.
     */
    public boolean isAdAvailable() {
        if (RewardedAdPreloader.getNumAdsAvailable(SolitaireKaAdMobStrategy.getInstance().getAdUnit(KooAdType.KooAdTypeVideo)) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Ready only when the manager has a video provider and that provider says it can present now.
     * A missing provider gives false rather than an error.
     */
    public boolean isAdReady() {
        SolriNoProvider tempProvider = getAdsManager().getProviderOfType(KooAdType.KooAdTypeVideo);
        return tempProvider != null && tempProvider.isReadyToPresentAd();
    }

    public void setCurrentRvSource(String rvSource) {
        currentRvSource = rvSource;
    }

    /**
     * Registers this object as the manager's video listener. Without this, the dismiss and fail
     * callbacks never arrive and a stored rewardCallback is never run.
     */
    public void setSolriNoManager(@NonNull KaAdsManager kaManager) {
        kaManager.setVideoAdListener(this);
    }

    /**
     * show a rewarded ad and trigger the callback on completion
     * @param activity
     * @param reward the callback function will be called when it completes: either dismissed or show failed
     */
    public void showRewardedAd(Activity activity, @Nullable Runnable reward, String rvSource) {
        if (isPreloadEnabled()) {
            // The source is stored before the readiness check, so analytics for this request carry
            // its label.
            currentRvSource = rvSource;
            if (isAdReady()) {
                // The callback and record are set before presentAd, so they are in place when the
                // listener reports back.
                rewardCallback = reward;
                rewardedAd = new RewardedVideoAd();
                rewardedAd.provider = getAdsManager().getProviderOfType(KooAdType.KooAdTypeVideo);
                rewardedAd.adWasClicked = false;

                Log.d(RewardedVideoManager.class.getSimpleName(), "Attempting to present Ad");
                getAdsManager().presentAd(activity, KooAdType.KooAdTypeVideo);
            } else {
                // With no ad to show, the callback runs at once on this thread and is not stored.
                // The caller then carries on just as it would after a dismiss.
                Log.d(RewardedVideoManager.class.getSimpleName(), "Show failed: Ad not ready / No Fill");
                //Video failed to be presented and the caller needs to be notified
                if (reward != null) {
                    reward.run();
                }
            }
        }
    }

    //SolriNoVideoAdListener methods
    @Override
    public void didGiveRewardWithInformation(SolriNoProvider provider, HashMap<String, Object> information, double reward) {
        // Only logs a video ad event. The reward callback is not run here; it runs on dismiss.
        GameManager.getInstance().getUaEventManager().logVideoAd();
    }

    @Override
    public void showNextAdExcluding(SolriNoProvider provider, String appId) {
        Log.d(RewardedVideoManager.class.getSimpleName(), "showNextAdExcluding()");
    }

    @Override
    public void didClickAdWithInformation(SolriNoProvider provider) {
        Log.d(RewardedVideoManager.class.getSimpleName(), "didClickAdWithInformation()");
    }

    @Override
    public void didAttemptToPresentVideoAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information) {
        Log.d(RewardedVideoManager.class.getSimpleName(), "didAttemptToPresentVideoAdWithInformation()");
        // Logs an ATTEMPT row using the stored ad's provider rather than the provider argument,
        // together with the source set by showRewardedAd.
        AnalyticsManager.getInstance().logRvAdViewed(rewardedAd.provider, information, MetricsConstants.Status.ATTEMPT, "na",
                currentRvSource);
    }

    @Override
    public void didPresentVideoAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information) {
        Log.d(RewardedVideoManager.class.getSimpleName(), "didPresentVideoAdWithInformation()");
    }

    @Override
    public void didPreloadVideoAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information) {
        Log.d(RewardedVideoManager.class.getSimpleName(), "didPreloadVideoAdWithInformation()");
    }

    @Override
    public void didDismissVideoAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information) {
        Log.d(RewardedVideoManager.class.getSimpleName(), "didDismissVideoAdWithInformation()");
        // Dismiss is logged as SUCCESS whether or not a reward was granted. The callback runs once
        // and is cleared, so a later dismiss cannot run it again.
        AnalyticsManager.getInstance().logRvAdViewed(rewardedAd.provider, information, MetricsConstants.Status.SUCCESS, "na",
                currentRvSource);
        if (rewardCallback != null) {
            rewardCallback.run();
            rewardCallback = null;
        }
    }

    @Override
    public void didFailToPresentVideoAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information, String appId) {
        Log.d(RewardedVideoManager.class.getSimpleName(), "didFailToPresentVideoAdWithInformation()");
        // Failure logs FAILED and then runs and clears the callback just as dismiss does, so the
        // caller resumes whether or not the ad showed.
        AnalyticsManager.getInstance().logRvAdViewed(rewardedAd.provider, information, MetricsConstants.Status.FAILED, "na",
                currentRvSource);
        //Video failed to be presented and the caller needs to be notified
        if (rewardCallback != null) {
            rewardCallback.run();
            rewardCallback = null;
        }
    }
}
