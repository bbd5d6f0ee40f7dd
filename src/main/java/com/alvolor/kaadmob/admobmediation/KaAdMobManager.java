/*
 * Runs AdMob mediation for app open, interstitial, rewarded video and banner ads on top of
 * AbstractKaAdsManager, with every choice driven by a KaAdMobStrategy. Instances come from
 * Builder, which requires a strategy, a manager listener and a completion listener. initialize
 * hands SDK start-up to AdMobInitializationHelper; its callback records the result, notifies the
 * manager listener, calls refreshProviderConfig, and only then tells the caller's completion
 * listener. Each configure method creates its provider lazily, then re-applies per-call settings
 * or destroys the provider when that ad type is disabled. Banner sizes live in static fields and
 * must be stored before a banner can be configured.
 */
package com.alvolor.kaadmob.admobmediation;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.alvolor.androidsharedlibs.kainterface.generic.CompletionListener;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.RevenueData;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.AbstractKaAdsManager;
import com.alvolor.kaadmob.admobmediation.providers.AdMobAppOpenProvider;
import com.alvolor.kaadmob.admobmediation.providers.AdMobBannerProvider;
import com.alvolor.kaadmob.admobmediation.providers.AdMobInterstitialProvider;
import com.alvolor.kaadmob.admobmediation.providers.AdMobVideoProvider;

import java.util.HashMap;
import java.util.Locale;

public class KaAdMobManager extends AbstractKaAdsManager<KaAdMobStrategy> {

    /**
     * These three fields are static, so they are shared by every manager instance. The landscape
     * flag only picks which stored config getCurrentBannerAdSizeConfig returns; each config stays
     * null until its initBannerSize method runs.
     */
    private static boolean useLandscapeBanner = false;
    private static AdMobBannerAdSizeConfig landscapeBannerAdSizeConfig = null;
    private static AdMobBannerAdSizeConfig portraitBannerAdSizeConfig = null;

    private AdMobManagerListener managerListener;
    private CompletionListener completionListener;
    private final AdMobInitializationHelper initializationHelper;
    /**
     * Set by initialize and needed by onFail for retries, so initialize must run before any
     * failure can be retried.
     */
    private Application application;

    /**
     * Boolean.TRUE.equals turns a null result into false. isInitialized is written before
     * refreshProviderConfig runs, and the caller's completion listener is told only after
     * providers were refreshed.
     */
    private final CompletionListener initializationListener = new CompletionListener<Boolean>() {
        @Override
        public void onComplete(@Nullable Boolean data) throws Throwable {
            isInitialized = Boolean.TRUE.equals(data);
            if (managerListener != null) {
                managerListener.onInitConsentStatus();
            }
            refreshProviderConfig();
            completionListener.onComplete(data);
        }

        @Override
        public void onFail(@NonNull Throwable error, @Nullable Boolean data) {
            isInitialized = Boolean.TRUE.equals(data);
            // The retry receives this same listener, so any outcome it reports comes back here and
            // is forwarded to the caller again.
            initializationHelper.retryAdsInitialization(application, this);
            completionListener.onFail(error, data);
        }
    };

    protected KaAdMobManager(KaAdMobStrategy adManagerStrategy, AdMobManagerListener managerListener, CompletionListener<Boolean> completionListener) {
        super(adManagerStrategy);

        this.managerListener = managerListener;
        this.completionListener = completionListener;
        // The helper takes its init delay and test device ids from the strategy at construction,
        // so later strategy changes to those values do not reach it.
        this.initializationHelper = new AdMobInitializationHelper(adManagerStrategy.getDynamicInitDelaySec(), adManagerStrategy.getTestDeviceIds(), managerListener);
    }

    // ============================================================
    // =============== Interface implementations ==================
    // ============================================================

    @Override
    protected void debugLog(DebugLogType debugLogType, String message) {
        // With no manager listener, log output is dropped; otherwise the tag is always
        // "KaAdMobManager" via getAdManagerTag.
        if (managerListener == null) {
            return;
        }

        managerListener.debugLog(debugLogType, getAdManagerTag(), message);
    }

    @Override
    protected void didGiveReward(SolriNoProvider adsProvider, HashMap<String, Object> adInformation, double rewardAmount) {
        if (managerListener == null) {
            return;
        }

        managerListener.didReceiveAdRewardWithInformation(adsProvider, adInformation);
    }

    @Override
    @NonNull
    public String getAdManagerTag() {
        return KaAdMobManager.getStaticTag();
    }

    /**
     * There is no fallback between orientations: with the landscape flag set and only a portrait
     * size stored, this returns null and configureBannerProvider refuses to build a banner.
     */
    public AdMobBannerAdSizeConfig getCurrentBannerAdSizeConfig() {
        return useLandscapeBanner
                ? landscapeBannerAdSizeConfig
                : portraitBannerAdSizeConfig;
    }

    @Override
    public void initialize(Activity activity) {
        // The Application is kept rather than the Activity, so a retry after failure does not
        // depend on that Activity still being alive.
        application = activity.getApplication();
        initializationHelper.initializeAdMob(application, initializationListener);
    }

    @Override
    protected void onAdRevenuePaid(SolriNoProvider adsProvider, String adUnitId, RevenueData revenueData) {
        if (managerListener == null) {
            return;
        }

        managerListener.onPaidEvent(adsProvider, adUnitId, revenueData);
    }

    @Override
    public void onAppBackground() {
        // This always throws; pause handling has to go through onActivityPaused.
        throw new UnsupportedOperationException("onAppBackground() is deprecated in this manager. Switch to onActivityPaused() instead.");
    }

    @Override
    public void requestAds() {
        // App open is always requested first and immediately. For example, with staggering on and
        // shouldLoadINTFirst true, the interstitial is requested now and the video after
        // getRVLoadDelayMilliSec milliseconds on the main looper.
        requestAd(KooAdType.KooAdTypeAppOpen);

        if (!kaAdManagerStrategy.staggerInitialLoadingEnabled()) {
            requestAd(KooAdType.KooAdTypeVideo);
            requestAd(KooAdType.KooAdTypeInterstitial);
        } else {
            if (kaAdManagerStrategy.shouldLoadINTFirst()) {
                requestAd(KooAdType.KooAdTypeInterstitial);
                requestAdWithDelay(KooAdType.KooAdTypeVideo, kaAdManagerStrategy.getRVLoadDelayMilliSec());
            } else {
                requestAd(KooAdType.KooAdTypeVideo);
                requestAdWithDelay(KooAdType.KooAdTypeInterstitial, kaAdManagerStrategy.getINTLoadDelayMilliSec());
            }
        }
    }

    @Override
    public void showMediationDebugger() {
        // The check uses the helper's own initialization state, not the isInitialized field set by
        // the callback.
        if (!initializationHelper.isInitialized()) {
            debugLog(DebugLogType.ERROR, "showMediationDebugger - MobileAds not initialized properly");
            return;
        }

        if (!hasActivity()) {
            debugLog(DebugLogType.ERROR, "showMediationDebugger - null activity");
            return;
        }

        // The inspector is opened from a Runnable posted to the activity's UI thread, and the
        // activity is read again from the weak reference when that Runnable runs.
        weakActivity
            .get()
            .runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MobileAds.openAdInspector(weakActivity.get(), new OnAdInspectorClosedListener() {
                        @Override
                        public void onAdInspectorClosed(@Nullable AdInspectorError adInspectorError) {
                            if (adInspectorError != null) {
                                // Locale.ROOT keeps the formatted error code independent of the
                                // device locale.
                                String error = String.format(Locale.ROOT,
                                        "Error - [Domain: %s, Code: %d, Message: %s]",
                                        adInspectorError.getDomain(), adInspectorError.getCode(), adInspectorError.getMessage());
                                debugLog(
                                        DebugLogType.ERROR,
                                        "showMediationDebugger - onAdInspectorClosed - Error: " + error
                                );
                            } else {
                                debugLog(
                                        DebugLogType.VERBOSE,
                                        "showMediationDebugger - onAdInspectorClosed - Error: NA"
                                );
                            }
                        }
                    });
                }
            });
    }

    // ============================================================
    // ===================== extend methods =======================
    // ============================================================

    @Override
    protected void configureAppOpenProvider() {
        // Without an activity, nothing is created or destroyed and the current provider is left as
        // is.
        if (!hasActivity()) {
            return;
        }

        // The cast requires any existing provider to be an AdMobAppOpenProvider, or a
        // ClassCastException follows.
        AdMobAppOpenProvider appOpenProvider = (AdMobAppOpenProvider)this.appOpenProvider;
        if (kaAdManagerStrategy.isAdTypeEnabled(KooAdType.KooAdTypeAppOpen)) {
            String appOpenAdUnit = kaAdManagerStrategy.getAdUnit(KooAdType.KooAdTypeAppOpen);

            // The provider is built and initialized only once. Buffer size and ad unit are
            // re-applied below on every call, so changing them in the strategy takes effect on the
            // next configure.
            if (appOpenProvider == null) {
                appOpenProvider = new AdMobAppOpenProvider();
                appOpenProvider.setIdentifier("appopen.admob.mediation");
                appOpenProvider.setActivity(weakActivity.get());
                appOpenProvider.initializeAdProvider(weakActivity.get());
                appOpenProvider.setPreloadingEnabled(kaAdManagerStrategy.isPreloadEnabledForAdType(KooAdType.KooAdTypeAppOpen));
                appOpenProvider.setListener(providerListener);
                this.appOpenProvider = appOpenProvider;

                debugLog(DebugLogType.INFO, "configureAppOpen [AOA: " + this.appOpenProvider + "]");
            }

            appOpenProvider.setBufferSize(kaAdManagerStrategy.getAdBufferSize(KooAdType.KooAdTypeAppOpen));
            appOpenProvider.setConfigurationValue1(appOpenAdUnit);
        } else {
            // The destroyed instance stays in this.appOpenProvider, so re-enabling the type reuses
            // it instead of building a new one; the interstitial and video methods follow the same
            // pattern.
            if (appOpenProvider != null) {
                cancelExistingTimerFor(KooAdType.KooAdTypeAppOpen);
                appOpenProvider.destroyAd();
            }
        }
    }

    @Override
    protected void configureBannerProvider() {
        // Losing the activity or container clears the field as well as destroying the banner, so
        // the next valid call builds a fresh provider.
        if (!hasActivity() || bannerContainer == null) {
            if (this.bannerProvider != null) {
                this.bannerProvider.destroyAd();
                this.bannerProvider = null;
            }
            return;
        }

        AdMobBannerProvider bannerProvider = (AdMobBannerProvider)this.bannerProvider;
        if (!kaAdManagerStrategy.isAdTypeEnabled(KooAdType.KooAdTypeBanner)) {
            if (bannerProvider != null) {
                cancelExistingTimerFor(KooAdType.KooAdTypeBanner);
                bannerProvider.destroyAd();
            }
            this.bannerProvider = null;

            return;
        }

        String bannerAdUnit = kaAdManagerStrategy.getAdUnit(KooAdType.KooAdTypeBanner);
        // The size check comes after the disabled check but before creation, so a missing size
        // leaves no provider behind.
        if (getCurrentBannerAdSizeConfig() == null) {
            debugLog(DebugLogType.ERROR, "configureBanner: initBannerSize() must be called before creating banners");
            return;
        }
        // The size is captured now, so the posted task uses the orientation chosen at configure
        // time even if the flag changes before it runs.
        final AdSize bannerAdSize = getCurrentBannerAdSizeConfig().getBannerAdSize();

        // Ad unit, layout params and refresh config are applied only at creation, unlike the other
        // providers, which re-apply their ad unit on every call.
        if (bannerProvider == null) {
            bannerProvider = new AdMobBannerProvider();
            bannerProvider.setIdentifier("banner.admob.mediation");
            bannerProvider.setBannerAdViewLayoutParams(kaAdManagerStrategy.generateBannerViewLayoutParams());
            bannerProvider.setPreloadingEnabled(kaAdManagerStrategy.isPreloadEnabledForAdType(KooAdType.KooAdTypeBanner));
            bannerProvider.setActivity(weakActivity.get());
            bannerProvider.setConfigurationValue1(bannerAdUnit);
            bannerProvider.setAdConfig(kaAdManagerStrategy.getBannerAdsRefreshConfig());
            bannerProvider.setListener(providerListener);
            this.bannerProvider = bannerProvider;

            debugLog(DebugLogType.INFO, "configureBanner [BNR: " + bannerProvider  + "]");
        }

        if (hasActivity() && bannerContainer != null) {
            // Posting to the container defers activity, size and container setup, plus provider
            // initialization, to the view's message queue. Every call reposts, so these are
            // re-applied each time.
            bannerContainer.post(() -> initializeBannerProvider(bannerAdSize));
        }
    }

    private void initializeBannerProvider(AdSize adSize) {
        // State is checked again because the activity or provider may have gone away between
        // posting and running.
        if (!hasActivity()) {
            return;
        }

        AdMobBannerProvider bannerProvider = (AdMobBannerProvider)this.bannerProvider;
        if (bannerProvider == null) {
            return;
        }

        bannerProvider.setActivity(weakActivity.get());
        bannerProvider.setAdSize(adSize);
        bannerProvider.setBannerContainer(bannerContainer);
        // Activity, size and container are set before initializeAdProvider runs.
        bannerProvider.initializeAdProvider(weakActivity.get());
    }

    @Override
    protected void configureInterstitialProvider() {
        if (!hasActivity()) {
            return;
        }

        // The structure matches configureAppOpenProvider: lazy one-time creation, buffer size and
        // ad unit re-applied each call, and destroy without clearing when disabled.
        AdMobInterstitialProvider interstitialProvider = (AdMobInterstitialProvider)this.interstitialProvider;
        if (kaAdManagerStrategy.isAdTypeEnabled(KooAdType.KooAdTypeInterstitial)) {
            String interstitialAdUnit = kaAdManagerStrategy.getAdUnit(KooAdType.KooAdTypeInterstitial);

            if (interstitialProvider == null) {
                interstitialProvider = new AdMobInterstitialProvider();
                interstitialProvider.setIdentifier("interstitial.admob.mediation");
                interstitialProvider.setActivity(weakActivity.get());
                interstitialProvider.initializeAdProvider(weakActivity.get());
                interstitialProvider.setPreloadingEnabled(kaAdManagerStrategy.isPreloadEnabledForAdType(KooAdType.KooAdTypeInterstitial));
                interstitialProvider.setListener(providerListener);
                this.interstitialProvider = interstitialProvider;

                debugLog(DebugLogType.INFO, "configureInterstitial [INT: " + this.interstitialProvider + "]");
            }

            interstitialProvider.setBufferSize(kaAdManagerStrategy.getAdBufferSize(KooAdType.KooAdTypeInterstitial));
            interstitialProvider.setConfigurationValue1(interstitialAdUnit);
        } else {
            if (interstitialProvider != null) {
                cancelExistingTimerFor(KooAdType.KooAdTypeInterstitial);
                interstitialProvider.destroyAd();
            }
        }
    }

    @Override
    protected void configureVideoProvider() {
        if (!hasActivity()) {
            return;
        }

        // Same lazy-create, re-apply or destroy pattern as the interstitial and app open
        // providers, here for rewarded video.
        AdMobVideoProvider videoProvider = (AdMobVideoProvider)this.videoProvider;
        if (kaAdManagerStrategy.isAdTypeEnabled(KooAdType.KooAdTypeVideo)) {
            String videoAdUnit = kaAdManagerStrategy.getAdUnit(KooAdType.KooAdTypeVideo);

            if (videoProvider == null) {
                videoProvider = new AdMobVideoProvider();
                videoProvider.setIdentifier("video.admob.mediation");
                videoProvider.setActivity(weakActivity.get());
                videoProvider.initializeAdProvider(weakActivity.get());
                videoProvider.setPreloadingEnabled(kaAdManagerStrategy.isPreloadEnabledForAdType(KooAdType.KooAdTypeVideo));
                videoProvider.setListener(providerListener);
                this.videoProvider = videoProvider;

                debugLog(DebugLogType.INFO, "configureRewardedVideo [RV: " + this.videoProvider + "]");
            }

            videoProvider.setBufferSize(kaAdManagerStrategy.getAdBufferSize(KooAdType.KooAdTypeVideo));
            videoProvider.setConfigurationValue1(videoAdUnit);
        } else {
            if (videoProvider != null) {
                cancelExistingTimerFor(KooAdType.KooAdTypeVideo);
                videoProvider.destroyAd();
            }
        }
    }

    private void requestAdWithDelay(KooAdType adType, int delayInMilliSec) {
        // A new main-looper Handler is made on each call and not stored, so the delayed request
        // cannot be cancelled and always runs on the main thread, whatever thread called this.
        Handler delayRequestAdHandler = new Handler(Looper.getMainLooper());
        delayRequestAdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAd(adType);
            }
        }, delayInMilliSec);
    }

    // ============================================================
    // ====================== static stuff ========================
    // ============================================================

    public static String getStaticTag() {
        // Shared by getAdManagerTag and the static banner-size logging, so instance and static
        // logs use the same tag.
        return "KaAdMobManager";
    }

    public static void initBannerSizeLandscape(@NonNull Activity activity, int widthDp, int heightDp) {
        // A later call replaces the stored landscape size, and existing banners only pick it up on
        // their next configureBannerProvider.
        storeBannerSize(activity, widthDp, heightDp, true);
    }

    public static void initBannerSizePortrait(@NonNull Activity activity, int widthDp, int heightDp) {
        storeBannerSize(activity, widthDp, heightDp, false);
    }

    private static void storeBannerSize(Activity activity, int widthDp, int heightDp, boolean isLandscape) {
        // Each call builds a new size config from the activity and the dp values. The logs go
        // through KaAdMobDebugger, because this static path has no manager listener.
        AdMobBannerAdSizeConfig storedAdSizeConfig = new AdMobBannerAdSizeConfig(activity, widthDp, heightDp);

        final String TAG = getStaticTag();
        KaAdMobDebugger.debugLog(DebugLogType.DEBUG, TAG, "Initializing banner size for " + activity + ", widthDp: " + widthDp);
        KaAdMobDebugger.debugLog(DebugLogType.DEBUG, TAG, "initBannerSize - Banner Size (px): " + storedAdSizeConfig.getBannerWidthPx() + "x" + storedAdSizeConfig.getBannerHeightPx());
        KaAdMobDebugger.debugLog(DebugLogType.DEBUG, TAG, "initBannerSize - Banner Size (dp): " + storedAdSizeConfig.getBannerWidthDp() + "x" + storedAdSizeConfig.getBannerHeightDp());

        if (isLandscape) {
            landscapeBannerAdSizeConfig = storedAdSizeConfig;
        } else {
            portraitBannerAdSizeConfig = storedAdSizeConfig;
        }
    }

    public static void setShouldUseLandscapeBanner(boolean shouldUseLandscapeBanner) {
        // Only chooses which stored size is read at the next banner configure; it does not resize
        // a banner already built.
        KaAdMobManager.useLandscapeBanner = shouldUseLandscapeBanner;
    }


    /**
     * Calls are ignored until a banner provider exists, and repeat calls do nothing while
     * hasBannerStarted is true.
     */
    @Override
    public void startRefreshBannerAds() {
        AdMobBannerProvider bannerProvider = (AdMobBannerProvider)this.bannerProvider;

        if (bannerProvider == null) {
            debugLog(DebugLogType.DEBUG, "startRefreshBannerAds - this.bannerProvider is null");
            return;
        }

        // If banner is already showing and running, no need to do anything
        if (hasBannerStarted) {
            return;
        }

        // A pending retry timer is cancelled and the banner refreshed at once, rather than waiting
        // for the timer.
        if (bannerRetryTask != null) {
            cancelExistingTimerFor(KooAdType.KooAdTypeBanner);
            bannerProvider.refreshBanner();
            debugLog(DebugLogType.DEBUG, "startRefreshBannerAds - bannerRetryTimer has restarted");
        }

        this.bannerProvider.startPreloadingAds();
        debugLog(DebugLogType.DEBUG, "startRefreshBannerAds - has started preloading banners");

        bannerProvider.showBanner();
        // The flag is set last, after the banner is shown, so later calls return early at the
        // check above.
        hasBannerStarted = true;
    }

    // ============================================================
    // ========================= Builder ==========================
    // ============================================================

    public static class Builder {

        /**
         * These fields are package-visible, so code in this package can set them without the
         * setters, but build still checks them.
         */
        KaAdMobStrategy adManagerStrategy;
        AdMobManagerListener managerListener;
        CompletionListener completionListener;

        /**
         * The constructor is private, so builders are obtained through newBuilder.
         */
        private Builder() {
            // left blank
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Requirements are checked in a fixed order: manager listener, then strategy, then
         * completion listener. Only the first missing one is reported, as a plain Exception.
         */
        public KaAdMobManager build() throws Exception {
            if (managerListener == null) {
                throw new Exception("Must provide managerListener");
            }
            if (adManagerStrategy == null) {
                throw new Exception("Must provide adManagerStrategy");
            }
            if (completionListener == null) {
                throw new Exception("Must provide completionListener");
            }
            return new KaAdMobManager(adManagerStrategy, managerListener, completionListener);
        }

        public Builder setAdManagerStrategy(KaAdMobStrategy adManagerStrategy) {
            this.adManagerStrategy = adManagerStrategy;
            return this;
        }

        public Builder setCompletionListener(CompletionListener<Boolean> completionListener) {
            this.completionListener = completionListener;
            return this;
        }

        public Builder setManagerListener(AdMobManagerListener managerListener) {
            this.managerListener = managerListener;
            return this;
        }
    }
}
