package com.alvolor.solitaireandroid.system.ads;

import androidx.annotation.NonNull;

import com.solrino.core.KooAdType;
import com.solrino.core.SolriNoListeners;
import com.solrino.core.SolriNoManager;
import com.solrino.core.SolriNoProvider;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.core.events.EventTriggerBackground;
import com.alvolor.sharedlibs.crashlogger.KaCrashLogger;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.sound.SoundPlayer;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used to present video ads.
 * Call showVideoAd to show the first available ad.
 * Call showSourceVideoAd to record the placement and show the first available ad.
 */
public class VideoAdManager extends ManagerBase implements SolriNoListeners.SolriNoVideoAdListenerOptional, KaCrashLogger.KaCrashLoggerListener
{
    //region Interface
    /**
     * Interface to track if an ad has been successfully or failed to be played.
     */
    public interface VideoAdManagerListener {
        void failedToPlayAd(VideoAd failedAd);
        void successfullyPlayedAd(VideoAd successfulAd);
    }
    //endregion

    private long defaultRewardTimeMillis = 12 * 1000;
    /**
     * Thresholds are in milliseconds. An Admob RV ad must be watched for 25000 ms instead of the
     * usual 12000 ms before hasReward returns true.
     */
    private long admobRewardTimeMillis = 25 * 1000;
    public SolriNoManager solriNoManager;
    private VideoAd currentAd;
    private boolean enabled;
    private boolean adInProgress;
    private VideoAdManagerListener listener;
    /**
     * This is static and keeps its last value. Ads from showVideoAd and every callback log are
     * reported under the most recent showSourceVideoAd placement, or "revive_popup" before any
     * call.
     */
    private static String placementName = "revive_popup";
    private long presentStartTimeMillis;

    private static VideoAdManager instance;
    private boolean listenersRegistered = false;

    /**
     * Synchronized, and rechecks null, so two threads racing through sharedInstance still create
     * one manager.
     */
    private static synchronized void createSharedInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("VideoAdManager");

            instance = new VideoAdManager();
            instance.listenersRegistered = false;

            ManagerInstantiateRecorder.finishInitialization("VideoAdManager");
        }
    }

    /**
     * Saves how long the current ad has been shown, and by which provider, so hasReward can decide
     * later. It does nothing until didPresentVideoAdWithInformation sets the start time. Example:
     * start 1000, now 14000 stores 13000.
     */
    private void persistWatchState(){
        if (adInProgress && currentAd != null && presentStartTimeMillis > 0) {
            long presentEndTimeMillis = System.currentTimeMillis();
            long watchedTimeMillis = presentEndTimeMillis - presentStartTimeMillis;
            UserDefaults.putLong("videoWatchedTime", watchedTimeMillis);
            UserDefaults.putString("videoLastProviderName", currentAd.solriNoProvider.name());
            UserDefaults.synchronize();
        }
    }

    /**
     * Presents a video ad from the first available ad provider.
     * @param excludedProvider Provider to skip, or null to use the first available provider.
     * @return (boolean) True: the method was able to process an ad, false: the method was unable to process an ad
     */
    private boolean presentAd(SolriNoProvider excludedProvider)
    {
        // A disabled manager picks no provider, so sound is not paused and no ad state changes.
        if (this.enabled == false) {
            return false;
        }

        VideoAdManager sharedInstance = VideoAdManager.sharedInstance();

        SolriNoProvider provider;

        if (excludedProvider == null) {
            ArrayList<SolriNoProvider> providerList = sharedInstance.solriNoManager.getAvailableProviders(KooAdType.KooAdTypeVideo);

            if (!providerList.isEmpty()) {
                provider = providerList.get(0);
            } else {
                provider = null;
            }

        } else {
            // On a retry the excluded provider is skipped, so the one that just failed is not
            // asked again.
            provider = this.solriNoManager.getAvailableProviderOfTypeExcluding(KooAdType.KooAdTypeVideo, excludedProvider);
        }

        if (provider != null) {
            VideoAd ad = new VideoAd();
            ad.solriNoProvider = provider;

            // State lives on the shared instance, which the callbacks also read. Sound is paused
            // before presenting and resumed only in the dismiss or fail callback.
            sharedInstance.currentAd = ad;
            SoundPlayer.pause();
            ad.solriNoProvider.presentAd();
            sharedInstance.adInProgress = true;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Retrieves the static instance of this manager. This would allow other files to directly communicate with the data that will be retrieved from this class.
     */
    public static VideoAdManager sharedInstance() {
        // Lazy creation; the synchronized method does the real check.
        if (instance == null) {
            createSharedInstance();
        }
        return instance;
    }

    //region KaCrashLoggerListener
    /**
     * Saves the current watch state when the app has crashed.
     */
    @Override
    public void appHasCrashed() {
        // Only an ad that is still showing has watch time worth saving.
        if (adInProgress && currentAd != null) {
            persistWatchState();
        }
    }
    //endregion

    //region SolriNoVideoAdListenerOptional
    @Override
    public void didAttemptToPresentVideoAdWithInformation(SolriNoProvider provider, HashMap<String, String> callbackInformation) {
        AnalyticsManager.getInstance().logRvAdViewed(AdsManager.getInstance().getProviderOrAdapterName(provider, callbackInformation), placementName, MetricsConstants.Status.ATTEMPT, provider.eventValue(), "na");
    }

    @Override
    public void didClickAdWithInformation(SolriNoProvider provider) {

    }

    @Override
    public void didDismissVideoAdWithInformation(SolriNoProvider provider, HashMap<String, String> callbackInformation)
    {
        // The completion count only advances while a listener is set. Example: stored 2 gives
        // rvCount 3, which logs "rv_3_complete". Counts above 3 log nothing.
        if (this.listener != null) {
            this.listener.successfullyPlayedAd(this.currentAd);

            int rvCount = SaveDataManager.getInstance().loadInt("RvComplete", 0) + 1;

            if (rvCount == 1) {
                AnalyticsManager.getInstance().logUaEvent("rv_1_complete");
            } else if (rvCount == 3) {
                AnalyticsManager.getInstance().logUaEvent("rv_3_complete");
            }

            SaveDataManager.getInstance().saveInt("RvComplete", rvCount);
        }

        if (currentAd != null) {
            AnalyticsManager.getInstance().logRvAdViewed(AdsManager.getInstance().getProviderOrAdapterName(provider, callbackInformation), placementName, MetricsConstants.Status.SUCCESS, provider.eventValue(), "na");
        }

        // The ad finished normally, so the saved watch record is removed and cannot feed a later
        // hasReward check.
        this.currentAd = null;
        this.adInProgress = false;

        resetRecords();
        SoundPlayer.resume();
    }

    @Override
    public void didFailToPresentVideoAdWithInformation(SolriNoProvider provider, HashMap<String, String> callbackInformation, SolriNoProviderError error)
    {
        if (this.listener != null) {
            // currentAd may be null here if no ad was in progress.
            this.listener.failedToPlayAd(this.currentAd);
        }

        AnalyticsManager.getInstance().logRvAdViewed(AdsManager.getInstance().getProviderOrAdapterName(provider, callbackInformation), placementName, MetricsConstants.Status.FAILED, provider.eventValue(), error.name());

        // Unlike dismissal, a failure leaves any saved watch record in place.
        this.currentAd = null;
        this.adInProgress = false;

        SoundPlayer.resume();
    }

    @Override
    public void didPresentVideoAdWithInformation(SolriNoProvider provider, HashMap<String, String> callbackInformation) {
        // Watch time counts from when the provider reports the ad on screen, not from presentAd.
        presentStartTimeMillis = System.currentTimeMillis();

        EagerEventDispatcher.dispatch(new EventTriggerBackground("AD_VIDEO"));
    }

    @Override
    public void didPreloadVideoAdWithInformation(SolriNoProvider provider, HashMap<String, String> callbackInformation) {
    }
    //endregion

    public boolean hasReward() {
        // Reads the record saved by persistWatchState. Example: 20000 ms on "Admob RV" against
        // 25000 gives false; the same time on another provider against 12000 gives true.
        long videoWatchedTimeMillis = UserDefaults.getLong("videoWatchedTime");
        long rewardTimeMillis = defaultRewardTimeMillis;
        if (UserDefaults.getString("videoLastProviderName", "").equals("Admob RV")) {
            rewardTimeMillis = admobRewardTimeMillis;
        }
        return videoWatchedTimeMillis >= rewardTimeMillis;
    }

    /**
     *  Used to set up the current or required listeners for this class.
     */
    public void initializeManagers() {
        // solriNoManager must be assigned before this call, or it throws.
        this.solriNoManager.videoAdListener = this;
        KaCrashLogger.getSharedInstance().setKaCrashLoggerListener(this);
    }

    @Override
    protected void onConfigUpdated() {
        int configTimeMillis = ConfigManager.getInstance().getIntConfig("GameConfig", "secondsInMillisRequiredForRewardForAdmobRV", "value");
        // Only positive config values replace the thresholds; zero or a missing value keeps the
        // current one.
        if (configTimeMillis > 0) {
            defaultRewardTimeMillis = configTimeMillis;
        }

        configTimeMillis = ConfigManager.getInstance().getIntConfig("GameConfig", "secondsInMillisRequiredForRewardForAdmobRV", "value");
        if (configTimeMillis > 0) {
            admobRewardTimeMillis = configTimeMillis;
        }
    }

    //region EventListener
    @Override
    public void onEvent(@NonNull Event event) {
        switch (event.getId()) {
            case R.string.event_app_entered_background:
                // Watch time so far is saved on backgrounding, so a process killed in the
                // background still leaves a record for hasReward.
                this.stopPreloadingAds();
                persistWatchState();
                break;
            case R.string.event_app_entered_foreground:
                this.startPreloadingAds();
                break;
        }
    }
    //endregion

    /**
     *  Resets the stored records regarding video ads.
     *  This includes the watched time and the last provider played.
     */
    public void resetRecords() {
        UserDefaults.remove("videoWatchedTime");
        UserDefaults.remove("videoLastProviderName");
    }

    /**
     * Always sets the listener on the shared instance, whichever instance this is called on.
     */
    public void setVideoAdManagerListener(VideoAdManagerListener listener) {
        VideoAdManager sharedManager = VideoAdManager.sharedInstance();
        sharedManager.listener = listener;
    }

    /**
     * Registers this manager for the app foreground and background events once.
     */
    public void setupMultitaskListeners() {
        // The flag stops duplicate registration, which would deliver each background or foreground
        // event twice.
        if (listenersRegistered == false) {
            EagerEventDispatcher.addListener(R.string.event_app_entered_foreground, VideoAdManager.instance);
            EagerEventDispatcher.addListener(R.string.event_app_entered_background, VideoAdManager.instance);
            listenersRegistered = true;
        }
    }

    /**
     * This method will show a video ad and is used to keep track of which placement the ad is shown for.
     * @param placement Placement the ad is shown for
     * @return (boolean) True: ad is available to be displayed, false: ad is not available to be displayed
     */
    public boolean showSourceVideoAd(String placement) {
        // The placement stays set for later calls, including showVideoAd.
        VideoAdManager.placementName = placement;
        return presentAd(null);
    }

    /**
     * Starts preloading video ads while this manager is enabled.
     */
    public void startPreloadingAds() {
        // Preloading only starts while enabled, and is skipped if solriNoManager is not set yet.
        if (this.enabled) {
            if (this.solriNoManager != null) {
                this.solriNoManager.startPreloadingAdsOfType(KooAdType.KooAdTypeVideo);
            }
        }
    }

    /**
     * Stops preloading video ads.
     */
    public void stopPreloadingAds() {
        if (this.solriNoManager != null) {
            this.solriNoManager.stopPreloadingAdsOfType(KooAdType.KooAdTypeVideo);
        }
    }

    /***
     *  Used to identify if a video ad is available or not.
     *  @return boolean
     */
    public boolean isVideoAdAvailable() {
        if (this.enabled) {
            // Unlike preloading, this does not check solriNoManager for null when enabled.
            ArrayList<SolriNoProvider> providers = this.solriNoManager.getAvailableProviders(KooAdType.KooAdTypeVideo);
            return (!providers.isEmpty());
        }

        return false;
    }

    /**
     *  Used to set the current enabled status for this manager.
     *  @param enabled (boolean)
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Will attempt to present the next ad available excluding the given ad provider.
     * {@link VideoAdManager#presentAd(SolriNoProvider)}
     * @param provider Excluded ad provider
     */
    @Override
    public void showNextAdExcluding(SolriNoProvider provider, HashMap<String, String> callbackInformation) {
        // The result is ignored; if no other provider is available, no further ad is shown.
        presentAd(provider);
    }

    /**
     * Will attempt to present the first available video ad.
     * {@link VideoAdManager#presentAd(SolriNoProvider)}
     * @return True: was able to present the next video ad, false: was not able to present the next video ad
     */
    public boolean showVideoAd() {
        return presentAd(null);
    }
}
