/*
 * Shows interstitial ads from the first available SolriNo provider and follows each through the
 * SDK callbacks. showInterstitialAd fills currentInterstitialAd and marks an ad as active before
 * presenting it. The callbacks log attempt, success or failure with that record's source and
 * value, notify the registered listener, pause or resume sound, and broadcast an event. Clearing
 * the record on dismissal or failure lets shouldShowInterstitialAd allow the next ad. App
 * background and foreground events stop and start preloading.
 */
package com.alvolor.solitaireandroid.system.ads;

import androidx.annotation.NonNull;

import com.solrino.core.KooAdType;
import com.solrino.core.SolriNoListeners;
import com.solrino.core.SolriNoManager;
import com.solrino.core.SolriNoProvider;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.core.events.EventTriggerBackground;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.sound.SoundPlayer;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.events.ShowInterstitialAdFailedEvent;
import com.alvolor.solitaireandroid.events.ShowInterstitialAdSuccessEvent;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that shows interstitials through solriNoManager and logs attempt, success and failure
 * to analytics. solriNoManager must be assigned before initializeManagers, which dereferences it.
 */
public class InterstitialManager extends ManagerBase implements SolriNoListeners.SolriNoInterstitialListener {

    public static String FLIGHT_KEY_SHOW_INTERVAL = "interstitialAdsInterval";
    public static String FLIGHT_KEY_SHOW_COOL_DOWN = "interstitialAdsCoolDown";

    public SolriNoManager solriNoManager;

    public InterstitialAd currentInterstitialAd;
    /**
     * On dismissal this is reduced modulo showInterval; shown code does not otherwise change it.
     */
    public double showInterstitialPuzzleScreenCounter;

    /**
     * True from the start of presentation until a dismiss or failure callback, and blocks
     * shouldShowInterstitialAd during that time.
     */
    public boolean isInterstitialAdActive;
    public boolean didFailToPresentAd;
    public boolean hasShownInterstitialAd;
    public boolean hasShownInterstitialAdLevelComplete;
    public boolean wasSuccessInterstitialAdLogged;

    /**
     * Set by initializeManagers; shouldShowInterstitialAd returns false until then.
     */
    private boolean managersInitialized;
    private boolean interstitialEnabled;
    private boolean listenersRegistered;
    private boolean forIapUser;
    private int requiredLevelCompleted;
    private double showInterval;
    /**
     * Strong reference to one listener, replaced by each setInterstitialManagerListener call.
     */
    private InterstitialManagerListener listener;

    private static InterstitialManager instance;

    public static boolean interstitialAdActive(){
        return sharedInstance().isInterstitialAdActive;
    }

    /**
     * The lock plus the second null check create only one manager even if two threads pass the
     * unlocked check in sharedInstance.
     */
    private static synchronized void createInstance(){
        if(InterstitialManager.instance == null){
            ManagerInstantiateRecorder.startInitialization("InterstitialManager");
            InterstitialManager.instance = new InterstitialManager();
            instance.listenersRegistered = false;
            ManagerInstantiateRecorder.finishInitialization("InterstitialManager");
        }
    }

    public static InterstitialManager sharedInstance(){
        if(InterstitialManager.instance == null){
            InterstitialManager.createInstance();
        }
        return InterstitialManager.instance;
    }

    public void initializeManagers(){
        solriNoManager.interstitialAdListener = this;
        managersInitialized = true;
    }

    /**
     * The guard flag registers the two app-state listeners only once.
     */
    public void setupMultitaskListeners(){
        if(!listenersRegistered){
            EagerEventDispatcher.addListener(R.string.event_app_entered_foreground, InterstitialManager.sharedInstance());
            EagerEventDispatcher.addListener(R.string.event_app_entered_background, InterstitialManager.sharedInstance());
            listenersRegistered = true;
        }
    }

    @Override
    protected void onConfigUpdated() {

    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Going to the background always stops preloading, while returning to the foreground only
        // resumes it when interstitials are enabled.
        if(event.getId() == R.string.event_app_entered_background){
            stopPreloadingAds();
        }else if(event.getId() == R.string.event_app_entered_foreground){
            startPreloadingAds();
        }
    }

    public static void setInterstitialManagerListener(InterstitialManager.InterstitialManagerListener interstitialManagerListener){
        InterstitialManager.sharedInstance().listener = interstitialManagerListener;
    }

    /*
    ------------------------------------------------------------------
    SolriNoInterstitialListener
    ------------------------------------------------------------------
    */

    @Override
    public void didAttempToPresentInsterstitialAdWithInformation(SolriNoProvider solriNoProvider, HashMap<String, String> additionalInfo) {
        InterstitialAd interstitialAd = InterstitialManager.sharedInstance().currentInterstitialAd;
        // Logged only for ads started through showInterstitialAd, which fills
        // currentInterstitialAd; the value comes from the provider now, and the error field is
        // "na".
        if(interstitialAd != null){
            String providerOrAdapterName;
            String interstitialAdSource;
            String status;
            double eventValue;
            String errorMessage;

            providerOrAdapterName = AdsManager.getInstance().getProviderOrAdapterName(solriNoProvider, additionalInfo);
            interstitialAdSource = interstitialAd.interstitialAdSource;
            status = MetricsConstants.Status.ATTEMPT;
            eventValue = solriNoProvider.eventValue();
            errorMessage = "na";

            AnalyticsManager.getInstance().logInterstitialAdViewed(providerOrAdapterName, interstitialAdSource, status, eventValue, errorMessage);
        }
    }

    @Override
    public void didFailToLoadAd(SolriNoProvider solriNoProvider, HashMap<String, String> additionalInfo) {
    }

    @Override
    public void didClickAdWithInformation(SolriNoProvider solriNoProvider) {
    }

    @Override
    public void didPresentInterstitialAdWithInformation(SolriNoProvider solriNoProvider, HashMap<String, String> additionalInfo) {
        // Signals other listeners that an interstitial has taken over the screen and pauses game
        // audio until dismissal or failure resumes it.
        EagerEventDispatcher.dispatch(new EventTriggerBackground("AD_INTERSTITIAL"));
        SoundPlayer.pause();
    }

    @Override
    public void didDismissInterstitialAdWithInformation(SolriNoProvider solriNoProvider, HashMap<String, String> additionalInfo) {
        InterstitialManager instance = InterstitialManager.sharedInstance();
        // Java's % on doubles keeps the remainder, so a counter of 7 with an interval of 3 becomes
        // 1; an interval of 0 gives NaN.
        instance.showInterstitialPuzzleScreenCounter = instance.showInterstitialPuzzleScreenCounter % instance.showInterval;
        instance.isInterstitialAdActive = false;
        InterstitialAd interstitialAd = instance.currentInterstitialAd;
        if (interstitialAd != null) {
            InterstitialManager.InterstitialManagerListener listener = instance.listener;
            if (listener != null){
                listener.didDismissInterstitialAdFromProvider(solriNoProvider, interstitialAd);
            }
            InterstitialAd currentInterstitialAd = instance.currentInterstitialAd;
            // Uses the value captured when the ad was started, not a fresh eventValue(), so the
            // attempt and success events carry the same number for one ad.
            AnalyticsManager.getInstance().logInterstitialAdViewed(AdsManager.getInstance().getProviderOrAdapterName(solriNoProvider, additionalInfo), currentInterstitialAd.interstitialAdSource, MetricsConstants.Status.SUCCESS, currentInterstitialAd.value, "na");
            FeatureManager featureManager = FeatureManager.getInstance();
            String interstitialCoolDownOnFirstMove = "interstitialCoolDownOnFirstMove";
            // When the feature is enabled, this callback does not start the cooldown.
            if (!featureManager.isFeatureEnabled(interstitialCoolDownOnFirstMove)) {
                AdsManager.getInstance().activateInterstitialCoolDown();
            }
            // Set only when an ad record existed, so a dismissal with no record leaves the flag
            // unchanged.
            instance.wasSuccessInterstitialAdLogged = true;
        }
        // Clearing the record, together with the active flag, lets shouldShowInterstitialAd return
        // true again.
        instance.currentInterstitialAd = null;
        SoundPlayer.resume();
        EagerEventDispatcher.dispatch(new ShowInterstitialAdSuccessEvent());
    }

    @Override
    public void didFailToPresentInterstitialAdWithInformation(SolriNoProvider solriNoProvider, HashMap<String, String> additionalInfo, SolriNoProviderError error) {
        InterstitialManager instance = InterstitialManager.sharedInstance();
        instance.didFailToPresentAd = true;
        instance.isInterstitialAdActive = false;
        InterstitialAd interstitialAd = instance.currentInterstitialAd;
        if (interstitialAd != null) {
            // The SDK error's enum name is logged as the error message, unlike the "na" used for
            // attempt and success.
            AnalyticsManager.getInstance().logInterstitialAdViewed(AdsManager.getInstance().getProviderOrAdapterName(solriNoProvider, additionalInfo), interstitialAd.interstitialAdSource, MetricsConstants.Status.FAILED, interstitialAd.value, error.name());
            InterstitialManager.InterstitialManagerListener listener = instance.listener;
            if (listener != null){
                listener.didFailToPresentInterstitialAd(instance.currentInterstitialAd);
            }
        }
        // The failure event is dispatched and sound resumed even when no record existed.
        instance.currentInterstitialAd = null;
        SoundPlayer.resume();
        EagerEventDispatcher.dispatch(new ShowInterstitialAdFailedEvent());
    }

    @Override
    public void didGiveRewardWithInformation(SolriNoProvider solriNoProvider, HashMap<String, String> additionalInfo, double rewardValue) {

    }

    public static boolean isInterstitialAdAvailable (){
        // Reads the static instance directly, so the singleton must exist before this check.
        if(!instance.interstitialEnabled){
            return false;
        }
        int interstitialProvidersAvailable = InterstitialManager.sharedInstance().solriNoManager.getAvailableProviders(KooAdType.KooAdTypeInterstitial).size();
        return interstitialProvidersAvailable > 0;
    }

    public static boolean shouldShowInterstitialAd(){
        InterstitialManager instance = InterstitialManager.sharedInstance();
        // All four conditions must hold: enabled, no ad active, callbacks wired by
        // initializeManagers, and no leftover ad record.
        return instance.interstitialEnabled && !instance.isInterstitialAdActive && instance.managersInitialized && instance.currentInterstitialAd == null;
    }

    /**
     * Returns true once presentation has started, not once it succeeds; the outcome arrives later
     * through the dismiss or failure callback.
     */
    public static boolean showInterstitialAd(String source){
        if (GlobalDebugVariables.killInterstitialAds) {
            return false;
        }
        InterstitialManager interstitialManager = InterstitialManager.sharedInstance();
        SolriNoManager solriNoManager = interstitialManager.solriNoManager;

        ArrayList<SolriNoProvider> availableProviders = solriNoManager.getAvailableProviders(KooAdType.KooAdTypeInterstitial);

        if (availableProviders.size() == 0) {
            Log.e("InterstitialManager", "No Interstitial provider available");
            return false;
        }

        // Takes the first provider in the order the manager returns; no ordering is applied here.
        SolriNoProvider interstitialProvider = availableProviders.get(0);
        if (interstitialProvider != null){
            // The record and flags are set before presentAd so that a callback fired during
            // presentation finds the source and value to log.
            interstitialManager.isInterstitialAdActive = true;
            interstitialManager.currentInterstitialAd = new InterstitialAd();
            interstitialManager.currentInterstitialAd.provider = interstitialProvider;
            interstitialManager.currentInterstitialAd.interstitialAdSource = source;
            interstitialManager.currentInterstitialAd.value = interstitialProvider.eventValue();
            interstitialManager.wasSuccessInterstitialAdLogged = false;
            interstitialManager.didFailToPresentAd = false;
            interstitialProvider.presentAd();
            interstitialManager.hasShownInterstitialAd = true;
            return true;
        }else{
            return false;
        }
    }

    public void setIfInterstitialForIAPUser(boolean iapUser){
        forIapUser = iapUser;
    }

    public void setRequirelevelCompleted (int levelCompleted){
        requiredLevelCompleted = levelCompleted;
    }

    public static void setEnabled(boolean enabled){
        InterstitialManager.sharedInstance().interstitialEnabled = enabled;
    }

    /**
     * Does nothing while interstitials are disabled or before a SolriNo manager is assigned.
     */
    public void startPreloadingAds(){
        if(!interstitialEnabled){
            return;
        }
        if(solriNoManager != null){
            solriNoManager.startPreloadingAdsOfType(KooAdType.KooAdTypeInterstitial);
        }
    }

    public void stopPreloadingAds(){
        if(solriNoManager != null){
            solriNoManager.stopPreloadingAdsOfType(KooAdType.KooAdTypeInterstitial);
        }
    }

    /**
     * Receives the per-ad outcome from the dismiss and failure callbacks, together with the ad
     * record that was being shown.
     */
    public interface InterstitialManagerListener {
        void didFailToPresentInterstitialAd(InterstitialAd currentInterstitialAd);
        void didDismissInterstitialAdFromProvider(SolriNoProvider provider, InterstitialAd currentInterstitialAd);
    }
}
