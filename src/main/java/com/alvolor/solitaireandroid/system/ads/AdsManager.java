/*
 * Coordinates the game's ads: it owns the SolriNoManager, syncs it with provider config, and sets
 * up banner, interstitial and reward video managers according to feature flags. init runs that
 * setup on a new thread, and onConfigUpdated repeats only the provider sync. showInterstitialAd
 * walks a chain of conditions and records the result in interstitialAdReady and adReadyStatus. A
 * cool-down timer blocks interstitials for a configured time; activateInterstitialCoolDown starts
 * it, and so can game start when the feature allows.
 */
package com.alvolor.solitaireandroid.system.ads;

import com.solrino.AdConstants;
import com.solrino.ClassLoaderUtil;
import com.solrino.core.SolriNoFlightSyncManager;
import com.solrino.core.SolriNoManager;
import com.solrino.core.SolriNoProvider;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.gameplay.core.GameFlowListener;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.HashMap;

public class AdsManager extends ManagerBase {
    private static AdsManager instance;

    /**
     * Handed to the interstitial and video managers during setup.
     */
    private SolriNoManager solriNoManager;

    /**
     * One-shot flag: consumed by the next showInterstitialAd call.
     */
    private boolean skipNextAd = false;

    /**
     * Holds "not met", "no fill" or "ready", as last set by showInterstitialAd.
     */
    private String adReadyStatus = "not met";
    private boolean usingAdaptiveBanner = true;
    /**
     * Counts only the calls that reach the interval check with an ad available.
     */
    private int interstitialCounter = 0;
    private boolean interstitialAdReady;
    /**
     * Zero measures the cool-down from the epoch, so it stays inactive until first activated.
     */
    private long coolDownStartTime = 0;

    private AdsManager() {
        solriNoManager = new SolriNoManager(Application.getInstance());

        // Registered in the constructor, so creating AdsManager also creates GamePlayManager.
        GamePlayManager.getInstance().addGameFlowListener(new GameFlowListener() {
            @Override
            public void onNewGame() {
            }

            @Override
            public void onGameStart() {
                if (!FeatureManager.getInstance().isFeatureEnabled("interstitialCoolDownOnFirstMove")) {
                    return;
                }

                // With the feature on, a game start begins the cool-down only if the last
                // interstitial check ended with an ad shown.
                if (interstitialAdReady) {
                    activateInterstitialCoolDown();
                }
            }

            @Override
            public void onGameWin() {
            }
        });
    }

    private void setupBannerAds() {
        if (FeatureManager.getInstance().isFeatureEnabled("bannerAds")) {
            BannerAdManager.setEnabled(true);
            BannerAdManager.sharedInstance().initializeManagers();
            BannerAdManager.sharedInstance().setupMultitaskListeners();
        } else {
            BannerAdManager.setEnabled(false);
        }
    }

    private void setupInterstitialAds() {
        if (FeatureManager.getInstance().isFeatureEnabled("interstitialAds")) {
            InterstitialManager.setEnabled(true);
            // The shared SolriNoManager is assigned before initializeManagers runs.
            InterstitialManager.sharedInstance().solriNoManager = this.solriNoManager;
            InterstitialManager.sharedInstance().initializeManagers();
            InterstitialManager.sharedInstance().setupMultitaskListeners();
            InterstitialManager.sharedInstance().startPreloadingAds();
        } else {
            InterstitialManager.setEnabled(false);
        }
    }

    private void setupVideoAds() {
        if (FeatureManager.getInstance().isFeatureEnabled("rewardVideoAds")) {
            VideoAdManager.sharedInstance().setEnabled(true);
            VideoAdManager.sharedInstance().solriNoManager = this.solriNoManager;
            VideoAdManager.sharedInstance().initializeManagers();
            VideoAdManager.sharedInstance().setupMultitaskListeners();
            VideoAdManager.sharedInstance().startPreloadingAds();
        } else {
            VideoAdManager.sharedInstance().setEnabled(false);
        }
    }

    private boolean isInterstitialCoolDownActive() {
        ConfigManager configManager = ConfigManager.getInstance();

        long interstitialCoolDownInMilli = configManager.getTimeConfig("GameConfig", InterstitialManager.FLIGHT_KEY_SHOW_COOL_DOWN, "value");

        // Config is read on each call; for example, with 60000 ms configured and 45000 ms since
        // activation it is active, and from 60000 ms on it is not.
        return (System.currentTimeMillis() - coolDownStartTime) < interstitialCoolDownInMilli;
    }

    private void initializeAds() {
        HashMap defaultProviderMapping = new HashMap<>();
        // Maps the two provider config keys to the current config values for the flight sync.
        defaultProviderMapping.put("SolriNoProvidersBasic", ConfigManager.getInstance().solriNoProviderBasic);
        defaultProviderMapping.put("SolriNoProvidersAdvanced", ConfigManager.getInstance().solriNoProviderAdvanced);

        // A new ClassLoaderUtil is set on SolriNoFlightSyncManager's static field before each sync.
        SolriNoFlightSyncManager.mClassLoaderUtil = new ClassLoaderUtil<>();
        SolriNoFlightSyncManager.syncManagerWithFlightData(this.solriNoManager, defaultProviderMapping, null);

        // The tablet flag comes from a resource boolean, not from DeviceInfoHelper.
        boolean isTablet = Application.getInstance().getResources().getBoolean(R.bool.isTablet);

        this.solriNoManager.setDeviceForBannerAds(isTablet);
        this.solriNoManager.setContext(Application.getInstance());
        // Runs after the sync, so the provider list is populated when consent-capable providers
        // are registered.
        registerGdprProviders();

        setupBannerAds();
        setupInterstitialAds();
        setupVideoAds();

        // getInstance already returns this object here, because init is called on an existing
        // instance.
        new RefreshAds(getInstance().getSolriNoManager()).execute();

        // Preloading is requested again for both managers, regardless of the feature flags checked
        // during setup.
        InterstitialManager.sharedInstance().startPreloadingAds();
        VideoAdManager.sharedInstance().startPreloadingAds();
    }

    @Override
    protected void onConfigUpdated() {
        // Re-syncs the providers only; the banner, interstitial and video managers are not
        // rebuilt.
        HashMap defaultProviderMapping = new HashMap<>();
        defaultProviderMapping.put("SolriNoProvidersBasic", ConfigManager.getInstance().solriNoProviderBasic);
        defaultProviderMapping.put("SolriNoProvidersAdvanced", ConfigManager.getInstance().solriNoProviderAdvanced);

        SolriNoFlightSyncManager.mClassLoaderUtil = new ClassLoaderUtil<>();
        SolriNoFlightSyncManager.syncManagerWithFlightData(this.solriNoManager, defaultProviderMapping, null);
    }

    /**
     * Returns false at the first failing check: autoplay, skip flag, basic requirements,
     * cool-down, then availability. Each check sets adReadyStatus to match.
     */
    public boolean showInterstitialAd() {
        //skip interstitial ad for autoplayer.
        if (GlobalDebugVariables.isAutoPlayMode) {
            interstitialAdReady = false;
            adReadyStatus = "not met";
            return false;
        }

        //skip next ad if requested, and reset the flag.
        if (skipNextAd) {
            interstitialAdReady = false;
            skipNextAd = false;
            adReadyStatus = "not met";
            return false;
        }

        //basic requirements for showing an interstitial ad
        if (!InterstitialManager.shouldShowInterstitialAd()) {
            interstitialAdReady = false;
            adReadyStatus = "no fill";
            return false;
        }

        ConfigManager configManager = ConfigManager.getInstance();

        // Read before the cool-down check, but used only at the interval gate.
        int showIntervalValue = configManager.getIntConfig("GameConfig", InterstitialManager.FLIGHT_KEY_SHOW_INTERVAL, "value");

        if (isInterstitialCoolDownActive()) {//cool down active
            interstitialAdReady = false;
            adReadyStatus = "not met";
            return false;
        }

        if (!InterstitialManager.isInterstitialAdAvailable()) {
            AnalyticsManager.getInstance().logInterstitialAdNoFill(InterstitialAd.INTERSTITIAL_AD_SOURCE_NEW_DEAL);
            interstitialAdReady = false;
            adReadyStatus = "no fill";
            return false;
        }

        // Only counter values divisible by the interval attempt a show; with interval 3, the calls
        // at counts 0, 3 and 6 try it and the others report "no fill".
        boolean isInterstitialShown = (interstitialCounter % showIntervalValue == 0) && InterstitialManager.showInterstitialAd(InterstitialAd.INTERSTITIAL_AD_SOURCE_NEW_DEAL);
        // Incremented whether or not the ad was shown.
        interstitialCounter++;

        interstitialAdReady = isInterstitialShown;
        adReadyStatus = isInterstitialShown ? "ready" : "no fill";

        return isInterstitialShown;
    }

    public void activateInterstitialCoolDown() {
        coolDownStartTime = System.currentTimeMillis();
    }

    public static AdsManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Synchronized and rechecked, so concurrent first calls build a single instance; construction
     * is wrapped in recorder start and finish calls.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("AdsManager");
            instance = new AdsManager();
            ManagerInstantiateRecorder.finishInitialization("AdsManager");
        }
    }

    private void registerGdprProviders() {
        // Providers that implement KaUserConsent are registered with the consent manager so they
        // receive consent updates.
        for (SolriNoProvider provider : getSolriNoManager().allProviders()) {
            if (provider instanceof KaUserConsent) {
                KaUserConsent kaUserConsent = (KaUserConsent) provider;
                KaUserConsentManager.addGDPRCompliantProvider(kaUserConsent);
            }
        }
    }

    // return the adapter name if it exists, otherwise the provider name
    public String getProviderOrAdapterName(SolriNoProvider provider, HashMap<String, String> extraDataMap) {
        // The mediation adapter name from the extra data wins; the provider name is used only when
        // there is none.
        String mediationAdapter = AdConstants.getMediationAdapter(extraDataMap);
        if (mediationAdapter == null) {
            return provider.name();
        } else {
            return mediationAdapter;
        }
    }

    public void init() {
        // Runs initializeAds off the calling thread; callers must not assume ads are ready when
        // this returns.
        new Thread(this::initializeAds).start();
    }

    public String getAdReadyStatus() {
        return adReadyStatus;
    }

    public SolriNoManager getSolriNoManager() {
        return solriNoManager;
    }

    public boolean isUsingAdaptiveBanner() {
        return usingAdaptiveBanner;
    }

    public void setSkipNextAdd(boolean skip) {
        // When true, the next showInterstitialAd returns false and clears the flag.
        skipNextAd = skip;
    }

    public void setUsingAdaptiveBanner(boolean usingAdaptiveBanner) {
        this.usingAdaptiveBanner = usingAdaptiveBanner;
    }
}
