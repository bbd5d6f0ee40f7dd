/*
 * Shared base for an ad manager that runs four ad providers (banner, interstitial, rewarded video,
 * app open) through a strategy object of type X. Subclasses supply provider setup, logging and the
 * reward and revenue hooks. Provider events arrive at the single providerListener, which does
 * three things: it updates the per-type ready status, reschedules failed loads on a two-thread
 * scheduler, and forwards each event to the matching typed listener and then to the external
 * listener. Lifecycle calls give providers the current activity, pause or destroy them, and
 * restart requests. Banner display is checked per screen by shouldShowBanner and runs on the
 * banner container's UI thread.
 */
package com.alvolor.androidsharedlibs.solrino.kaadmanager;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.RevenueData;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoListeners;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoAppOpenProvider;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoBannerProvider;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoBaseProvider;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoInterstitialProvider;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoVideoProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * X gives every policy decision this class consults: whether an ad type is enabled, current ad
 * behavior and device-segment gating, network availability, banner screens and refresh interval,
 * and whether to retry manually after failures.
 */
public abstract class AbstractKaAdsManager<X extends KaAdManagerStrategy> implements KaAdsManager {

    // !Banner properties
    /*Banner size, shared across all managers*/
    protected static int bannerHeightDp = -1;
    /**
     * Because these size fields are static, every manager instance shares them; each starts at -1
     * and the getters return that value until something assigns it.
     */
    protected static int bannerHeightPx = -1;
    protected static int bannerWidthDp = -1;
    protected static int bannerWidthPx = -1;
    /**
     * Holds the last screen name accepted by showBannerAds(String). showBannerAds(),
     * onAppForeground and reloadAd reuse it to decide whether the banner belongs on the current
     * screen.
     */
    protected String bannerAdsCurrentSource = "";
    /**
     * Recomputed in reloadAd from the strategy's refresh interval; true means the provider
     * refreshes the banner itself, so no manual retry timer is scheduled.
     */
    protected boolean bannerShouldAutoRefresh;

    protected SolriNoListeners.SolriNoAppOpenListener appOpenAdListener;
    protected SolriNoBannerProvider bannerProvider;
    protected SolriNoListeners.SolriNoBannerListener bannerListener;
    /**
     * True between startRefreshBannerAds and cancelBannerAds. It stops startRefreshBannerAds from
     * starting preloading twice and lets retryAd refresh the banner only while it is running.
     */
    protected boolean hasBannerStarted = false;
    /**
     * Set when a banner provider reports a presented ad.
     */
    protected boolean hasBannerLoaded = false;
    protected SolriNoInterstitialProvider interstitialProvider;
    protected SolriNoListeners.SolriNoInterstitialListener interstitialAdListener;
    protected SolriNoVideoProvider videoProvider;
    protected SolriNoListeners.SolriNoVideoAdListener videoAdListener;
    protected SolriNoAppOpenProvider appOpenProvider;
    /**
     * Banner UI work is posted to this view's message queue. When it is null, showBannerAds and
     * hideBannerAds log an error and do nothing.
     */
    protected ViewGroup bannerContainer = null;

    /**
     * Held weakly so the manager does not keep an activity alive. hasActivity must pass before
     * weakActivity.get() is used.
     */
    protected WeakReference<Activity> weakActivity;

    /**
     * Each retry field holds the pending reload for one ad type. reloadAd replaces it, and the
     * cancel methods clear it so a stale reload cannot fire after a pause.
     */
    @Nullable
    protected ScheduledFuture<?> bannerRetryTask;
    @Nullable
    protected ScheduledFuture<?> interstitialRetryTask;
    @Nullable
    protected ScheduledFuture<?> appOpenRetryTask;
    @Nullable
    protected ScheduledFuture<?> videoRetryTask;
    /**
     * Retry runnables run on this pool's threads, not on the UI thread. With two threads, two
     * retries due at the same moment can run at once.
     */
    protected final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * Runs when a reload timer fires. For the banner it refreshes only if banner refreshing is
     * still started, so a banner stopped by a pause is not revived. Every other type calls
     * requestAd on the provider directly, without the strategy and device-segment checks in
     * requestAd(KooAdType).
     */
    private void retryAd(SolriNoProvider provider, SolriNoBaseProvider baseProvider){
        if (provider == bannerProvider){
            if (hasBannerStarted){
                triggerBannerAdsManualRefresh();
            }
        }
        else {
            baseProvider.requestAd();
        }
    }

    /**
     * Subclass hook called before any reward listener, with the provider's reward information and
     * revenue value.
     */
    protected abstract void didGiveReward(SolriNoProvider provider, HashMap<String, Object> information, double revenueInUSD);
    /**
     * Subclass hook called from providerListener.onAdRevenue before the external listener is
     * notified.
     */
    protected abstract void onAdRevenuePaid(SolriNoProvider provider, String adUnit, RevenueData revenueData);

    /**
     * Ready status for interstitials. It becomes READY on preload, NO_FILL on preload failure and
     * NOT_MET once presented. Banners have no such status.
     */
    @NonNull
    protected AdReadyStatus currentINTAdReadyStatus = new AdReadyStatus();
    @NonNull
    protected AdReadyStatus currentRVAdReadyStatus = new AdReadyStatus();
    @NonNull
    protected AdReadyStatus currentAOAdReadyStatus = new AdReadyStatus();

    /**
     * Gates refreshProviderConfig, refreshProviderOfType and the tail of showBannerAds, and makes
     * onAppForeground call initialize instead of requesting ads.
     */
    protected boolean isInitialized = false;
    /**
     * Receives every provider event after the typed listener for that ad type has been called.
     */
    protected SolriNoProvider.SolriNoProviderListenerOptional externalListener;

    protected final X kaAdManagerStrategy;

    /**
     * The strategy is fixed for the life of the manager, because the field is final.
     */
    protected AbstractKaAdsManager(X kaAdManagerStrategy) {
        super();
        this.kaAdManagerStrategy = kaAdManagerStrategy;
    }

    protected abstract void debugLog(DebugLogType type, String message);

    /**
     * Uses cancel(false), so a retry already running is allowed to finish, while any retry not yet
     * started will never run. Each field is nulled so later code sees no pending retry.
     */
    protected void cancelAllScheduledTimers() {
        debugLog(DebugLogType.INFO,"cancelAllScheduledTimers()");
        if (bannerRetryTask != null) {
            bannerRetryTask.cancel(false);
            bannerRetryTask = null;
        }
        if (interstitialRetryTask != null) {
            interstitialRetryTask.cancel(false);
            interstitialRetryTask = null;
        }
        if (appOpenRetryTask != null) {
            appOpenRetryTask.cancel(false);
            appOpenRetryTask = null;
        }

        if (videoRetryTask != null) {
            videoRetryTask.cancel(false);
            videoRetryTask = null;
        }

    }

    /**
     * Unlike hideBannerAds, this runs immediately on the calling thread and also stops preloading.
     * It returns early when there is no banner provider, leaving hasBannerStarted unchanged.
     */
    protected void cancelBannerAds(){
        debugLog(DebugLogType.INFO, "cancelBannerAds");

        if(bannerProvider == null) {
            return;
        }

        // Cleared first so the next startRefreshBannerAds call passes its already-started check
        // and restarts preloading.
        hasBannerStarted = false;

        bannerProvider.stopPreloadingAds();
        bannerProvider.hideBanner();
    }

    /**
     * Used before scheduling a new retry so each ad type has at most one pending timer.
     * cancel(true) may interrupt a retry that is already running, and tasks that have already
     * finished are only dropped from the field.
     */
    protected void cancelExistingTimerFor(KooAdType adType) {

        if (adType == KooAdType.KooAdTypeBanner) {
            if (bannerRetryTask != null && !bannerRetryTask.isDone()) {
                bannerRetryTask.cancel(true);
            }
            bannerRetryTask = null;
        } else if (adType == KooAdType.KooAdTypeInterstitial) {
            if (interstitialRetryTask != null && !interstitialRetryTask.isDone()) {
                interstitialRetryTask.cancel(true);
            }
            interstitialRetryTask = null;
        } else if (adType == KooAdType.KooAdTypeAppOpen) {
            if (appOpenRetryTask != null && !appOpenRetryTask.isDone()) {
                appOpenRetryTask.cancel(true);
            }
            appOpenRetryTask = null;
        } else if (adType == KooAdType.KooAdTypeVideo) {
            if (videoRetryTask != null && !videoRetryTask.isDone()) {
                videoRetryTask.cancel(true);
            }
            videoRetryTask = null;
        }
    }

    /**
     * Each configure method builds or rebuilds the provider for one ad type. configureProvider and
     * configureProviders dispatch to them by type.
     */
    protected abstract void configureAppOpenProvider();

    protected abstract void configureBannerProvider();

    protected abstract void configureInterstitialProvider();

    protected abstract void configureVideoProvider();

    /**
     * An ad type outside the four switch cases configures nothing.
     */
    protected void configureProvider(KooAdType adType) {
        switch (adType) {
            case KooAdTypeInterstitial:
                this.configureInterstitialProvider();
                break;
            case KooAdTypeVideo:
                this.configureVideoProvider();
                break;
            case KooAdTypeAppOpen:
                this.configureAppOpenProvider();
                break;
            case KooAdTypeBanner:
                this.configureBannerProvider();
                break;
        }
    }

    /**
     * Configures in this order: banner, interstitial, video, app open. refreshProviderConfig calls
     * this before requesting any ads.
     */
    protected void configureProviders() {
        this.configureProvider(KooAdType.KooAdTypeBanner);
        this.configureProvider(KooAdType.KooAdTypeInterstitial);
        this.configureProvider(KooAdType.KooAdTypeVideo);
        this.configureProvider(KooAdType.KooAdTypeAppOpen);
    }

    /**
     * The four size getters return the static values shared by all managers, not per-instance
     * values.
     */
    public int getBannerHeightDp() {
        return AbstractKaAdsManager.bannerHeightDp;
    }

    public int getBannerHeightPx() {
        return AbstractKaAdsManager.bannerHeightPx;
    }

    public int getBannerWidthDp() {
        return AbstractKaAdsManager.bannerWidthDp;
    }

    public int getBannerWidthPx() {
        return AbstractKaAdsManager.bannerWidthPx;
    }

    /**
     * Banners, and any other type outside the three cases, log an error and return null. Callers
     * must handle null for KooAdTypeBanner.
     */
    @Nullable
    public AdReadyStatus getCurrentAdReadyStatusForAdType(KooAdType adType) {
        //return null for unsupported types
        switch (adType) {
            case KooAdTypeInterstitial:
                return currentINTAdReadyStatus;
            case KooAdTypeVideo:
                return currentRVAdReadyStatus;
            case KooAdTypeAppOpen:
                return currentAOAdReadyStatus;
            default:
                debugLog(DebugLogType.ERROR, "AdReadyStatus for adType["+adType+"] not yet implemented");
                return null;
        }
    }

    public boolean getHasBannerLoaded() {
        return this.hasBannerLoaded;
    }

    public boolean getHasBannerStarted() {
        return this.hasBannerStarted;
    }

    /**
     * Returns the current provider field for the type, which may be null if that type was never
     * configured.
     */
    @Nullable
    public SolriNoProvider getProviderOfType(KooAdType adType) {
        switch (adType) {
            case KooAdTypeInterstitial:
                return this.interstitialProvider;
            case KooAdTypeVideo:
                return this.videoProvider;
            case KooAdTypeAppOpen:
                return this.appOpenProvider;
            case KooAdTypeBanner:
                return this.bannerProvider;
            default:
                return null;
        }
    }

    /**
     * One listener object routes every provider callback. Each handler copies the listener field
     * into a local before the null check, so the check and the call use the same reference even if
     * a setter replaces the field in between.
     */
    protected final SolriNoProvider.SolriNoProviderListenerOptional providerListener = new SolriNoProvider.SolriNoProviderListenerOptional() {

        // Builds the lower-cased cause stored in AdReadyStatus. For NO_FILL, the cause is the
        // NO_INTERNET constant when the strategy reports no network; otherwise it is the error
        // message, or UNKNOWN_ERROR when the message is null. Any other status yields NONE.
        // Example: NO_FILL with network and message "Timeout" gives "timeout".
        private String formatNoFillCause(@Nullable KaMetricConstants.AdReady adReadyStatus, @Nullable String errorMessage) {
            if(adReadyStatus == KaMetricConstants.AdReady.NO_FILL) {
                //check internet connectivity
                if (!kaAdManagerStrategy.isNetworkAvailable()) {
                    return KaMetricConstants.AdNoFillCause.NO_INTERNET.toString().toLowerCase(Locale.ROOT);
                } else {
                    // A null message falls back to the UNKNOWN_ERROR constant's string before
                    // lower-casing.
                    final String errorString = errorMessage == null ? KaMetricConstants.AdNoFillCause.UNKNOWN_ERROR.toString() : errorMessage;
                    return errorString.toLowerCase(Locale.ROOT);
                }
            }
            return KaMetricConstants.AdNoFillCause.NONE.toString().toLowerCase(Locale.ROOT);
        }

        // Forwards provider log lines to the manager's own debugLog so all logging goes through
        // the subclass.
        @Override
        public void debugLog(DebugLogType type, String message) {
            AbstractKaAdsManager.this.debugLog(type, message);
        }

        // Notifies only listeners; no ready status changes when presentation is merely attempted.
        @Override
        public void didAttemptToPresentAdWithInformation(SolriNoProvider provider,
                                                         HashMap<String, Object> information) {
            debugLog(DebugLogType.INFO, "didAttemptToPresentAdWithInformation - " + provider.name());

            KooAdType adType = provider.kooAdType();

            // Each handler switch calls at most one typed listener, chosen by the provider's
            // reported ad type. The external listener is called afterwards in every case.
            switch (adType) {
                case KooAdTypeInterstitial:
                    SolriNoListeners.SolriNoInterstitialListener interstitialListener = interstitialAdListener;
                    if (interstitialListener != null) {
                        interstitialListener.didAttemptToPresentInsterstitialAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeVideo:
                    SolriNoListeners.SolriNoVideoAdListener videoListener = videoAdListener;
                    if (videoListener != null) {
                        videoListener.didAttemptToPresentVideoAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeAppOpen:
                    SolriNoListeners.SolriNoAppOpenListener aoListener = appOpenAdListener;
                    if (aoListener != null) {
                        aoListener.didAttemptToPresentAppOpenAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeBanner:
                    SolriNoListeners.SolriNoBannerListener bannerListener = AbstractKaAdsManager.this.bannerListener;
                    if (bannerListener != null) {
                        bannerListener.didAttemptToPresentBannerAdWithInformation(provider, information);
                    }
                    break;
            }
            SolriNoProvider.SolriNoProviderListener externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.didAttemptToPresentAdWithInformation(provider, information);
            }
        }

        // Clicks go only to the external listener; no typed listener receives them.
        @Override
        public void didClickAdWithInformation(SolriNoProvider provider) {
            debugLog(DebugLogType.INFO, "didClickAdWithInformation - " + provider.name());

            SolriNoProvider.SolriNoProviderListener externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.didClickAdWithInformation(provider);
            }
        }

        // After any non-banner ad is dismissed, a replacement is requested before listeners are
        // told. requestAd skips the request if the provider already has an ad ready or the
        // strategy disallows it.
        @Override
        public void didDismissAdWithInformation(SolriNoProvider provider,
                                                HashMap<String, Object> information) {
            debugLog(DebugLogType.INFO, "didDismissAdWithInformation - " + provider.name());

            // The type is read once and used for the listener switch after the replacement
            // request.
            KooAdType adType = provider.kooAdType();
            if (!(provider instanceof SolriNoBannerProvider)) {
                //request each provider ad with the usual request method so condition validations are performed
                requestAd(provider.kooAdType());
            }

            switch (adType) {
                case KooAdTypeInterstitial:
                    SolriNoListeners.SolriNoInterstitialListener interstitialListener = interstitialAdListener;
                    if (interstitialListener != null) {
                        interstitialListener.didDismissInterstitialAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeVideo:
                    SolriNoListeners.SolriNoVideoAdListener videoListener = videoAdListener;
                    if (videoListener != null) {
                        videoListener.didDismissVideoAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeAppOpen:
                    SolriNoListeners.SolriNoAppOpenListener aoListener = appOpenAdListener;
                    if (aoListener != null) {
                        aoListener.didDismissAppOpenAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeBanner:
                    SolriNoListeners.SolriNoBannerListener bannerListener = AbstractKaAdsManager.this.bannerListener;
                    if (bannerListener != null) {
                        bannerListener.didDismissBannerAdWithInformation(provider, information);
                    }
                    break;
            }
            SolriNoProvider.SolriNoProviderListener externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.didDismissAdWithInformation(provider, information);
            }
        }

        // A failed preload may schedule a retry, marks the type NO_FILL with a formatted cause,
        // then tells the external listener. The external listener receives the de-nulled error.
        @Override
        public void didFailToPreloadAdWithInformation(SolriNoProvider provider,
                                                      @Nullable String informationError) {
            debugLog(DebugLogType.ERROR, "didFailToPreloadAdWithInformation - " +provider + ", " + informationError);

            // Example: a null error becomes "NA". With network available, formatNoFillCause turns
            // it into "na"; without network the cause is the lower-cased NO_INTERNET constant
            // instead.
            final String error = (informationError != null) ? informationError : "NA"; //de-nullify error

            KooAdType adType = provider.kooAdType();
            // The retry is scheduled before the status update. reloadAd only schedules a timer, so
            // the status is set well before any retry runs.
            if(kaAdManagerStrategy.shouldReloadAdsManuallyAfterFail(adType)){
                reloadAd(provider);
            }

            // Banner failures update no status here, because banners have no AdReadyStatus.
            switch (adType) {
                case KooAdTypeInterstitial:
                    AdReadyStatus currentINTAdReadyStatus = AbstractKaAdsManager.this.currentINTAdReadyStatus;
                    currentINTAdReadyStatus.setAdReady(KaMetricConstants.AdReady.NO_FILL);
                    currentINTAdReadyStatus.setAdNoFillCause((formatNoFillCause(KaMetricConstants.AdReady.NO_FILL, error)));
                    break;
                case KooAdTypeVideo:
                    AdReadyStatus currentRVAdReadyStatus = AbstractKaAdsManager.this.currentRVAdReadyStatus;
                    currentRVAdReadyStatus.setAdReady(KaMetricConstants.AdReady.NO_FILL);
                    currentRVAdReadyStatus.setAdNoFillCause((formatNoFillCause(KaMetricConstants.AdReady.NO_FILL, error)));
                    break;
                case KooAdTypeAppOpen:
                    AdReadyStatus currentAOAdReadyStatus = AbstractKaAdsManager.this.currentAOAdReadyStatus;
                    currentAOAdReadyStatus.setAdReady(KaMetricConstants.AdReady.NO_FILL);
                    currentAOAdReadyStatus.setAdNoFillCause((formatNoFillCause(KaMetricConstants.AdReady.NO_FILL, error)));
                    break;
            }

            // This handler notifies no typed listener; the external listener is the only listener
            // called.
            SolriNoProvider.SolriNoProviderListenerOptional externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.didFailToPreloadAdWithInformation(provider, error);
            }
        }

        // A failed presentation may schedule a retry and refreshes only the no-fill cause. The
        // ready state itself is left unchanged. The banner case reports the failure through the
        // banner listener's receive-error callback.
        @Override
        public void didFailToPresentAdWithInformation(SolriNoProvider provider,
                                                      HashMap<String, Object> information,
                                                      String errorMessage) {
            debugLog(DebugLogType.INFO, "didFailToPresentAdWithInformation - " + provider.name());

            KooAdType adType = provider.kooAdType();
            if(kaAdManagerStrategy.shouldReloadAdsManuallyAfterFail(adType)){
                reloadAd(provider);
            }

            switch (adType) {
                case KooAdTypeInterstitial:
                    AdReadyStatus currentINTAdReadyStatus = AbstractKaAdsManager.this.currentINTAdReadyStatus;
                    // The cause is computed from the current ready state. Only a NO_FILL state
                    // records the error text; READY or NOT_MET record NONE. Example: READY with
                    // message "expired" stores the lower-cased NONE constant.
                    currentINTAdReadyStatus.setAdNoFillCause((formatNoFillCause(currentINTAdReadyStatus.getAdReady(), errorMessage)));

                    SolriNoListeners.SolriNoInterstitialListener interstitialListener = interstitialAdListener;
                    if (interstitialListener != null) {
                        interstitialListener.didFailToPresentInterstitialAdWithInformation(provider, information, errorMessage);
                    }
                    break;
                case KooAdTypeVideo:
                    AdReadyStatus currentRVAdReadyStatus = AbstractKaAdsManager.this.currentRVAdReadyStatus;
                    currentRVAdReadyStatus.setAdNoFillCause((formatNoFillCause(currentRVAdReadyStatus.getAdReady(), errorMessage)));
                    SolriNoListeners.SolriNoVideoAdListener videoListener = videoAdListener;
                    if (videoListener != null) {
                        videoListener.didFailToPresentVideoAdWithInformation(provider, information, errorMessage);
                    }
                    break;
                case KooAdTypeAppOpen:
                    AdReadyStatus currentAOAdReadyStatus = AbstractKaAdsManager.this.currentAOAdReadyStatus;
                    currentAOAdReadyStatus.setAdNoFillCause((formatNoFillCause(currentAOAdReadyStatus.getAdReady(), errorMessage)));
                    SolriNoListeners.SolriNoAppOpenListener aoListener = appOpenAdListener;
                    if (aoListener != null) {
                        aoListener.didFailToPresentAppOpendWithInformation(provider, information, errorMessage);
                    }
                    break;
                case KooAdTypeBanner:
                    SolriNoListeners.SolriNoBannerListener bannerListener = AbstractKaAdsManager.this.bannerListener;
                    if (bannerListener != null) {
                        bannerListener.didFailToReceiveBannerAdWithError(provider, errorMessage);
                    }
                    break;
            }

            SolriNoProvider.SolriNoProviderListener externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.didFailToPresentAdWithInformation(provider, information, errorMessage);
            }
        }

        // The subclass hook runs first, then the video listener (only for video providers), then
        // the external listener, whatever the provider's type.
        @Override
        public void didGiveRewardWithInformation(SolriNoProvider provider,
                                                 HashMap<String, Object> information,
                                                 double revenueInUSD) {
            debugLog(DebugLogType.INFO, "didGiveRewardWithInformation - " + provider.name());

            didGiveReward(provider, information, revenueInUSD);

            if (provider.kooAdType() == KooAdType.KooAdTypeVideo) {
                SolriNoListeners.SolriNoVideoAdListener videoListener = videoAdListener;
                if (videoListener != null) {
                    videoListener.didGiveRewardWithInformation(provider, information, revenueInUSD);
                }
            }

            SolriNoProvider.SolriNoProviderListenerOptional externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.didGiveRewardWithInformation(provider, information, revenueInUSD);
            }
        }

        // A successful preload marks the type READY and clears the cause with NONE, here stored
        // without lower-casing. The typed listener and the external listener are then notified.
        @Override
        public void didPreloadAdWithInformation(SolriNoProvider provider,
                                                HashMap<String, Object> information) {
            debugLog(DebugLogType.VERBOSE, "didPreloadAdWithInformation - " + provider);

            KooAdType adType = provider.kooAdType();
            switch (adType) {
                case KooAdTypeInterstitial:
                    AdReadyStatus currentINTAdReadyStatus = AbstractKaAdsManager.this.currentINTAdReadyStatus;
                    currentINTAdReadyStatus.setAdReady(KaMetricConstants.AdReady.READY);
                    currentINTAdReadyStatus.setAdNoFillCause(KaMetricConstants.AdNoFillCause.NONE.toString());

                    SolriNoListeners.SolriNoInterstitialListener interstitialListener = interstitialAdListener;
                    if (interstitialListener != null) {
                        interstitialListener.didPreloadInterstitialAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeVideo:
                    AdReadyStatus currentRVAdReadyStatus = AbstractKaAdsManager.this.currentRVAdReadyStatus;
                    currentRVAdReadyStatus.setAdReady(KaMetricConstants.AdReady.READY);
                    currentRVAdReadyStatus.setAdNoFillCause(KaMetricConstants.AdNoFillCause.NONE.toString());

                    SolriNoListeners.SolriNoVideoAdListener videoListener = videoAdListener;
                    if (videoListener != null) {
                        videoListener.didPreloadVideoAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeAppOpen:
                    AdReadyStatus currentAOAdReadyStatus = AbstractKaAdsManager.this.currentAOAdReadyStatus;
                    currentAOAdReadyStatus.setAdReady(KaMetricConstants.AdReady.READY);
                    currentAOAdReadyStatus.setAdNoFillCause(KaMetricConstants.AdNoFillCause.NONE.toString());

                    SolriNoListeners.SolriNoAppOpenListener aoListener = appOpenAdListener;
                    if (aoListener != null) {
                        aoListener.didPreloadAppOpenAdWithInformation(provider, information);
                    }
                    break;
                // Banner preloads change no state and reach no typed listener; banner readiness is
                // reported through didPresentAdWithInformation.
                case KooAdTypeBanner:
                    break;
            }

            SolriNoProvider.SolriNoProviderListenerOptional externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.didPreloadAdWithInformation(provider, information);
            }
        }

        // Presenting consumes the ad: the status moves to NOT_MET until the next successful
        // preload sets READY again.
        @Override
        public void didPresentAdWithInformation(SolriNoProvider provider,
                                                HashMap<String, Object> information) {
            debugLog(DebugLogType.INFO, "didPresentAdWithInformation - " + provider.name());

            KooAdType adType = provider.kooAdType();
            switch (adType) {
                case KooAdTypeInterstitial:
                    AdReadyStatus currentINTAdReadyStatus = AbstractKaAdsManager.this.currentINTAdReadyStatus;
                    currentINTAdReadyStatus.setAdReady(KaMetricConstants.AdReady.NOT_MET);
                    currentINTAdReadyStatus.setAdNoFillCause(KaMetricConstants.AdNoFillCause.NONE.toString());

                    SolriNoListeners.SolriNoInterstitialListener interstitialListener = interstitialAdListener;
                    if (interstitialListener != null) {
                        interstitialListener.didPresentInterstitialAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeVideo:
                    AdReadyStatus currentRVAdReadyStatus = AbstractKaAdsManager.this.currentRVAdReadyStatus;
                    currentRVAdReadyStatus.setAdReady(KaMetricConstants.AdReady.NOT_MET);
                    currentRVAdReadyStatus.setAdNoFillCause(KaMetricConstants.AdNoFillCause.NONE.toString());

                    SolriNoListeners.SolriNoVideoAdListener videoListener = videoAdListener;
                    if (videoListener != null) {
                        videoListener.didPresentVideoAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeAppOpen:
                    AdReadyStatus currentAOAdReadyStatus = AbstractKaAdsManager.this.currentAOAdReadyStatus;
                    currentAOAdReadyStatus.setAdReady(KaMetricConstants.AdReady.NOT_MET);
                    currentAOAdReadyStatus.setAdNoFillCause(KaMetricConstants.AdNoFillCause.NONE.toString());

                    SolriNoListeners.SolriNoAppOpenListener aoListener = appOpenAdListener;
                    if (aoListener != null) {
                        aoListener.didPresentAppOpenAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeBanner:
                    // For banners, a presentation is what counts as loaded, so this flag is set
                    // here and the banner listener's receive callback fires.
                    AbstractKaAdsManager.this.hasBannerLoaded = true;
                    SolriNoListeners.SolriNoBannerListener bannerListener = AbstractKaAdsManager.this.bannerListener;
                    if (bannerListener != null) {
                        bannerListener.didReceiveBannerAdWithInformation(provider, information);
                    }
                    break;

            }

            SolriNoProvider.SolriNoProviderListener externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.didPresentAdWithInformation(provider, information);
            }
        }

        // Revenue goes to the subclass's onAdRevenuePaid before the external listener, so subclass
        // bookkeeping sees it first.
        @Override
        public void onAdRevenue(SolriNoProvider provider, String adUnit, RevenueData revenueData) {
            debugLog(DebugLogType.INFO, "onAdRevenuePaid - " + provider.name());

            AbstractKaAdsManager.this.onAdRevenuePaid(provider, adUnit, revenueData);
            SolriNoProvider.SolriNoProviderListener externalListener = AbstractKaAdsManager.this.externalListener;
            if (externalListener != null) {
                externalListener.onAdRevenue(provider, adUnit, revenueData);
            }
        }
    };

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Returns false when no provider exists for the type; otherwise the provider decides.
     */
    public boolean isReadyToPresentAdForFormat(KooAdType adType) {
        SolriNoProvider Provider = this.getProviderOfType(adType);
        if (Provider != null) {
            return Provider.isReadyToPresentAd();
        }

        return false;
    }
    /**
     * Guards uses of weakActivity. It returns false, with a specific log line, when no reference
     * was ever set, when the activity was collected, or when it is finishing or destroyed.
     */
    protected boolean hasActivity(){

        if (weakActivity == null){
            debugLog(DebugLogType.ERROR, "[WeakReference is null]");
            return false;
        }

        Activity activity = weakActivity.get();
        if (activity == null){
            debugLog(DebugLogType.ERROR, "[Activity has not been set]");
            return false;
        }
        if (activity.isFinishing()){
            debugLog(DebugLogType.ERROR, "[Activity is finishing]");
            return false;
        }
        if (activity.isDestroyed()){
            debugLog(DebugLogType.ERROR, "[Activity is destroyed]");
            return false;
        }

        return true;
    }

    /**
     * Hiding is posted to the container's UI queue, and bannerProvider is read when the runnable
     * runs, not when it is posted. Nothing happens without a container.
     */
    public void hideBannerAds() {
        ViewGroup container = bannerContainer;

        if(container == null){
            debugLog(DebugLogType.ERROR, "hideBannerAds - no bannerContainer");
            return;
        }

        container.post(new Runnable() {
            @Override
            public void run() {
                if(bannerProvider == null) {
                    return;
                }

                bannerProvider.hideBanner();
            }
        });
    }

    /**
     * Stores the activity weakly before passing the same activity to initialize, so later
     * lifecycle calls can reach it through weakActivity.
     */
    public void onActivityCreated(Activity activity) {
        debugLog(DebugLogType.INFO, "onActivityCreated");

        setActivity(activity);
        initialize(activity);
    }

    /**
     * Every non-null provider gets onPause first. Then all retry timers are dropped and the banner
     * is stopped. Stopping the banner clears hasBannerStarted, so onAppForeground or showBannerAds
     * must start it again.
     */
    public void onActivityPaused(Activity activity) {
        debugLog(DebugLogType.INFO,"onActivityPaused");

        SolriNoBaseProvider aoProvider = this.appOpenProvider;
        if (aoProvider != null) {
            aoProvider.onPause(activity);
        }

        SolriNoBaseProvider irProvider = this.interstitialProvider;
        if (irProvider != null) {
            irProvider.onPause(activity);
        }

        SolriNoBaseProvider rvProvider = this.videoProvider;
        if (rvProvider != null) {
            rvProvider.onPause(activity);
        }

        SolriNoBaseProvider bannerProvider = this.bannerProvider;
        if (bannerProvider != null) {
            bannerProvider.onPause(activity);
        }

        cancelAllScheduledTimers();
        cancelBannerAds();
    }

    /**
     * Only refreshes the stored activity and forwards onResume; no ads are requested and the
     * banner is not restarted here.
     */
    public void onActivityResumed(Activity activity) {
        debugLog(DebugLogType.INFO, "onActivityResumed");

        setActivity(activity);

        SolriNoBaseProvider aoProvider = this.appOpenProvider;
        if (aoProvider != null) {
            aoProvider.onResume(activity);
        }

        SolriNoBaseProvider irProvider = this.interstitialProvider;
        if (irProvider != null) {
            irProvider.onResume(activity);
        }

        SolriNoBaseProvider rvProvider = this.videoProvider;
        if (rvProvider != null) {
            rvProvider.onResume(activity);
        }

        SolriNoBaseProvider bannerProvider = this.bannerProvider;
        if (bannerProvider != null) {
            bannerProvider.onResume(activity);
        }
    }

    /**
     * Destroys each provider's current ad. Retry timers are not cancelled here; onActivityPaused
     * handles that.
     */
    public void onAppBackground() {
        debugLog(DebugLogType.INFO, "onAppBackground");


        SolriNoBaseProvider aoProvider = this.appOpenProvider;
        if (aoProvider != null) {
            aoProvider.destroyAd();
        }

        SolriNoBaseProvider irProvider = this.interstitialProvider;
        if (irProvider != null) {
            irProvider.destroyAd();
        }

        SolriNoBaseProvider rvProvider = this.videoProvider;
        if (rvProvider != null) {
            rvProvider.destroyAd();
        }

        SolriNoBaseProvider bannerProvider = this.bannerProvider;
        if (bannerProvider != null) {
            bannerProvider.destroyAd();
        }
    }

    /**
     * Without a live activity nothing happens. Otherwise each provider gets the activity. If
     * initialized, full-screen ads are requested and the banner is started or cancelled for the
     * last screen; if not, initialization starts with that activity.
     */
    public void onAppForeground() {
        debugLog(DebugLogType.INFO, "onAppForeground");

        if (!hasActivity()){
            debugLog(DebugLogType.ERROR,"onAppForeground - null activity!");
            return;
        }

        // Safe to dereference after hasActivity succeeded on the same thread, since it confirmed
        // the referent is non-null.
        Activity activity = weakActivity.get();

        SolriNoBaseProvider aoProvider = this.appOpenProvider;
        if (aoProvider != null) {
            aoProvider.setActivity(activity);
        }


        SolriNoBaseProvider irProvider = this.interstitialProvider;
        if (irProvider != null) {
            irProvider.setActivity(activity);
        }

        SolriNoBaseProvider rvProvider = this.videoProvider;
        if (rvProvider != null) {
            rvProvider.setActivity(activity);
        }

        SolriNoBaseProvider bannerProvider = this.bannerProvider;
        if (bannerProvider != null) {
            bannerProvider.setActivity(activity);
        }

        if (this.isInitialized()){
            requestAds();

            // The banner check uses the last accepted screen name, so foregrounding restores the
            // banner only where the previous screen allowed it.
            if (shouldShowBanner(this.bannerAdsCurrentSource)){
                startRefreshBannerAds();

                SolriNoBaseProvider bannerProvider2 = this.bannerProvider;
                if (bannerProvider2 != null){
                    bannerProvider2.requestAd();
                }

            } else {
                cancelBannerAds();
            }
        }
        else {
            // Not yet initialized: initialization runs instead of requests, using the activity
            // already checked above.
            initialize(activity);
      }
    }

    /**
     * The provider is cast to SolriNoBaseProvider to reach presentAd. Types without a provider do
     * nothing.
     */
    public void presentAd(Activity activity, KooAdType adType) {
        SolriNoBaseProvider adsProvider = (SolriNoBaseProvider) this.getProviderOfType(adType);
        if (adsProvider != null) {
            adsProvider.presentAd(activity);
        }
    }

    /**
     * Before initialization this does nothing. Afterwards it rebuilds all four providers, requests
     * full-screen ads, and restarts the banner when both strategy banner checks pass. It does not
     * apply the per-screen check that shouldShowBanner adds.
     */
    public void refreshProviderConfig() {
        if (this.isInitialized == false) {
        } else {
            this.configureProviders();

            this.requestAds();

            if (kaAdManagerStrategy.isAdTypeEnabled(KooAdType.KooAdTypeBanner) &&
                    kaAdManagerStrategy.isAdsEnabledForCurrentAdBehavior(KooAdType.KooAdTypeBanner)) {
                this.startRefreshBannerAds();
                SolriNoBaseProvider bannerProvider = this.bannerProvider;
                if (bannerProvider != null) {
                    bannerProvider.requestAd();
                }
            }
        }
    }

    /**
     * No-op before initialization. A banner is only restarted and never reconfigured. Any other
     * type is rebuilt through configureProvider and then requested through requestAd's checks.
     */
    public void refreshProviderOfType(KooAdType adType) {
        if (this.isInitialized) {
            if(adType == KooAdType.KooAdTypeBanner){
                if(this.kaAdManagerStrategy.isAdTypeEnabled(KooAdType.KooAdTypeBanner)) {
                    this.startRefreshBannerAds();
                }
            } else {
                this.configureProvider(adType);
                this.requestAd(adType);
            }
        }
    }

    /**
     * Schedules a single delayed retry for the provider's ad type. The delay comes from the
     * provider's no-fill retry delay, in milliseconds. The provider must be a SolriNoBaseProvider,
     * because the cast fails otherwise.
     */
    protected void reloadAd(@NonNull SolriNoProvider provider){
        debugLog(DebugLogType.INFO, "reloadAd : "+provider.name());
        SolriNoBaseProvider baseProvider = (SolriNoBaseProvider) provider;
        long delayTime = (long) baseProvider.getNoFillRetryDelay();

        //A banner that refreshes on its own, or is not shown on the current screen, gets no retry timer
        if(provider == bannerProvider) {

            // Example: a refresh interval of 30 seconds makes this true and the banner gets no
            // timer; an interval of 0 makes it false, so the banner is retried manually when it
            // belongs on the current screen.
            bannerShouldAutoRefresh = kaAdManagerStrategy.getBannerAdsRefreshIntervalSec() > 0;
           if(bannerShouldAutoRefresh || !shouldShowBanner(bannerAdsCurrentSource)) {
                debugLog(DebugLogType.DEBUG, "Banner reload skipped");
                cancelExistingTimerFor(KooAdType.KooAdTypeBanner);
                return;
           }
        }
        // Any earlier timer for the same type is cancelled first, so repeated failures keep only
        // the newest retry.
        cancelExistingTimerFor(provider.kooAdType());

        // Example: a delay of 5000 makes retryAd run about five seconds later on a scheduler
        // thread.
        ScheduledFuture<?> futureTask = scheduler.schedule(()->{
            retryAd(provider, baseProvider);
        }, delayTime, TimeUnit.MILLISECONDS);

        // The future is stored in the field matching the provider's identity, so the cancel
        // methods can find it later.
        if (provider == bannerProvider) {
            bannerRetryTask = futureTask;
            debugLog(DebugLogType.VERBOSE, "Banner retry scheduled after " + delayTime + "ms");
        } else if (provider == interstitialProvider) {
            interstitialRetryTask = futureTask;
            debugLog(DebugLogType.VERBOSE, "Interstitial retry scheduled after " + delayTime + "ms");
        } else if (provider == appOpenProvider) {
            appOpenRetryTask = futureTask;
            debugLog(DebugLogType.VERBOSE, "AppOpen retry scheduled after " + delayTime + "ms");
        } else if (provider == videoProvider) {
            videoRetryTask = futureTask;
            debugLog(DebugLogType.VERBOSE, "Video retry scheduled after " + delayTime + "ms");
        }
    }

    /**
     * Checks run in this order: current ad behavior, then provider present and not already ready,
     * then the device-segment profile. Only the last check logs when it blocks a request. Banners
     * have no case, so a banner request does nothing here.
     */
    public void requestAd(KooAdType adType) {
        if (this.kaAdManagerStrategy.isAdsEnabledForCurrentAdBehavior(adType)) {
            switch (adType) {
                case KooAdTypeVideo:
                    SolriNoBaseProvider rvProvider = this.videoProvider;
                    if (rvProvider != null && !rvProvider.isReadyToPresentAd()) {
                        if (this.kaAdManagerStrategy.isAdsEnabledForDevSegProfile(KooAdType.KooAdTypeVideo)) {
                            debugLog(DebugLogType.DEBUG, "requestAd [" + rvProvider.kooAdType() + "]");
                            rvProvider.requestAd();
                        } else {
                            debugLog(DebugLogType.ERROR, "requestAd [" + rvProvider.kooAdType() + "] - Failed, disabled by DevSeg");
                        }
                    }
                    break;
                case KooAdTypeInterstitial:
                    SolriNoBaseProvider irProvider = this.interstitialProvider;
                    if (irProvider != null && !irProvider.isReadyToPresentAd()) {
                        if (this.kaAdManagerStrategy.isAdsEnabledForDevSegProfile(KooAdType.KooAdTypeInterstitial)) {
                            debugLog(DebugLogType.DEBUG, "requestAd [" + irProvider.kooAdType() + "]");
                            irProvider.requestAd();
                        } else {
                            debugLog(DebugLogType.ERROR, "requestAd [" + irProvider.kooAdType() + "] - Failed, disabled by DevSeg");

                        }
                    }
                    break;
                case KooAdTypeAppOpen:
                    SolriNoBaseProvider aoProvider = this.appOpenProvider;
                    if (aoProvider != null && !aoProvider.isReadyToPresentAd()) {
                        if (this.kaAdManagerStrategy.isAdsEnabledForDevSegProfile(KooAdType.KooAdTypeAppOpen)) {
                            debugLog(DebugLogType.DEBUG, "requestAd [" + aoProvider.kooAdType() + "]");
                            aoProvider.requestAd();
                        } else {
                            debugLog(DebugLogType.ERROR, "requestAd [" + aoProvider.kooAdType() + "] - Failed, disabled by DevSeg");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Requests only full-screen types, in the order app open, video, interstitial; banners are
     * started through startRefreshBannerAds.
     */
    public void requestAds() {
        this.requestAd(KooAdType.KooAdTypeAppOpen);
        this.requestAd(KooAdType.KooAdTypeVideo);
        this.requestAd(KooAdType.KooAdTypeInterstitial);
    }

    /**
     * Replaces any earlier reference; the previous activity is no longer reachable through this
     * manager.
     */
    protected void setActivity(Activity activity) {
        weakActivity = new WeakReference<Activity>(activity);
    }

    public void setAppOpenAdListener(SolriNoListeners.SolriNoAppOpenListener appOpenAdListener) {
        this.appOpenAdListener = appOpenAdListener;
    }

    public void setBannerContainer(ViewGroup container) {
        this.bannerContainer = container;
    }

    public void setBannerListener(SolriNoListeners.SolriNoBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setInterstitialListener(SolriNoListeners.SolriNoInterstitialListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    /**
     * Replaces any earlier external listener; only one is kept.
     */
    public void setListener(SolriNoProvider.SolriNoProviderListenerOptional listener) {
        this.externalListener = listener;
    }

    public void setVideoAdListener(SolriNoListeners.SolriNoVideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    /**
     * A banner belongs on a screen only if a provider exists and both strategy banner checks pass.
     * An empty screen list allows every screen. Example: with screens ["home"], "home" returns
     * true and "shop" returns false.
     */
    protected boolean shouldShowBanner(String screenName) {
        if(this.bannerProvider == null) {
            return false;
        }

        if (!this.kaAdManagerStrategy.isAdTypeEnabled(KooAdType.KooAdTypeBanner)) {
            return false;
        }

        if(!kaAdManagerStrategy.isAdsEnabledForCurrentAdBehavior(KooAdType.KooAdTypeBanner)) {
            return false;
        }

        if(kaAdManagerStrategy.getBannerAdsEnabledScreens().isEmpty()) {
            return true;
        } else {
            return kaAdManagerStrategy.getBannerAdsEnabledScreens().contains(screenName);
        }
    }

    /**
     * Reuses the last accepted screen name, so the same per-screen check applies again.
     */
    public void showBannerAds() {
        this.showBannerAds(AbstractKaAdsManager.this.bannerAdsCurrentSource);
    }

    /**
     * Unlike stopPreloadingAdsOfType, this also requires the provider to report itself enabled.
     */
    public void startPreloadingAdsOfType(KooAdType adType) {
        SolriNoProvider Provider = this.getProviderOfType(adType);
        if (Provider != null && Provider.isEnabled()) {
            Provider.startPreloadingAds();
        }
    }

    /**
     * Idempotent while started. Starting replaces any pending manual banner retry with an
     * immediate refresh, then begins provider preloading and marks refreshing as started.
     */
    public void startRefreshBannerAds() {
        if(this.bannerProvider == null){
            debugLog(DebugLogType.DEBUG, "startRefreshBannerAds() bannerProvider is null");
            return;
        }

        if(hasBannerStarted == true) {
            return;
        }

        // !drop a pending banner retry and refresh the banner instead
        if (bannerRetryTask != null) {
            //cancel the task without interrupting it if it is already running (mayInterruptIfRunning is false)
            bannerRetryTask.cancel(false);
            bannerRetryTask = null;
            this.bannerProvider.refreshBanner();
            debugLog(DebugLogType.DEBUG, "startRefreshBannerAds() bannerRetryTimer was cancelled");
        }

        // Preloading is started after the pending retry is dropped, so the scheduled retry cannot
        // run a second refresh alongside it.
        this.bannerProvider.startPreloadingAds();
        debugLog(DebugLogType.DEBUG, "startRefreshBannerAds() has started preloading banners");
        hasBannerStarted = true;
    }

    /**
     * Null-safe wrapper, because retryAd can reach this from a scheduler thread after the provider
     * is gone.
     */
    private void refreshBannerProvider(){
        if(this.bannerProvider == null){
            return;
        }
        bannerProvider.refreshBanner();
    }

    /**
     * Stops preloading whatever the provider's enabled state; a missing provider is ignored.
     */
    public void stopPreloadingAdsOfType(KooAdType adType) {
        SolriNoProvider Provider = this.getProviderOfType(adType);
        if (Provider == null) {
            return;
        }

        Provider.stopPreloadingAds();
    }

    /**
     * Refreshes the banner immediately regardless of hasBannerStarted; retryAd applies that check
     * before calling this.
     */
    public void triggerBannerAdsManualRefresh(){
        debugLog(DebugLogType.DEBUG, "triggerBannerAdsManualRefresh");
        refreshBannerProvider();
    }

    /**
     * The provider and container are checked on the calling thread, and the screen check runs
     * later inside the posted runnable. A disallowed screen hides the banner and leaves the stored
     * screen name unchanged.
     */
    public void showBannerAds(String screenName) {

            if(bannerProvider == null) {
                debugLog(DebugLogType.ERROR, "showBannerAds - no bannerProvider for " + screenName);
                return;
            }

            ViewGroup container = this.bannerContainer;

            if(container == null){
                debugLog(DebugLogType.ERROR, "showBannerAds - no bannerContainer for " + screenName);
                return;
            }

            container.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, so strategy changes made between posting and
                    // running are honoured.
                    if(shouldShowBanner(screenName) == false) {
                        debugLog(DebugLogType.ERROR, "showBannerAds - " + screenName + " is disabled");
                        hideBannerAds();
                        return;
                    }

                    // The screen is stored before the initialization check, so a call made before
                    // initialization still sets the screen that onAppForeground later uses.
                    AbstractKaAdsManager.this.bannerAdsCurrentSource = screenName;
                    // Before initialization the screen is recorded but nothing is shown;
                    // onAppForeground or a later call starts the banner.
                    if(AbstractKaAdsManager.this.isInitialized == false) {
                        return;
                    }

                    AbstractKaAdsManager.this.startRefreshBannerAds();
                    AbstractKaAdsManager.this.bannerProvider.showBanner();
                }
            });

    }
}
