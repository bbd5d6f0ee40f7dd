/*
 * Process-wide singleton that runs the game bootstrap for the launching activity. init sets up
 * audio, card resources, analytics, the help chat feature, config download, ads, the game state
 * machine and several managers in a fixed order. It also logs launch metrics and finally marks
 * itself initialized. Creation is bracketed by ManagerInstantiateRecorder to report re-entrant
 * construction, and the instance listens for the app background and foreground events.
 */
package com.alvolor.solitaireandroid.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaAdsManager;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.helpchatter.shake.ShakeHelper;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.kaadmob.AdProviderHelper;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.BannerAdManager;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.InterstitialManager;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.RewardedVideoManager;
import com.alvolor.solitaireandroid.events.GameManagerInitializedEvent;
import com.alvolor.solitaireandroid.flightTableStruct.TableEnableFeatures;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.gameplay.states.GameStateMachine;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.RedeemCredit.RedeemCreditManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.SpecialEventDownloadHandler;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.uaevents.UAEventManager;
import com.alvolor.solitaireandroid.winningDeck.WinningDeckRecord;

public class GameManager implements EventListener
{
    /**
     * Created lazily by getInstance through the synchronized createInstance.
     */
    private static GameManager instance;
    /**
     * Null until init creates it and applies its config.
     */
    private UAEventManager uaEventManager;
    /**
     * Becomes true only as the last step of init, so it stays false if any earlier step throws.
     */
    private boolean hasInit = false;
    /**
     * Only stored and returned here; nothing in this class sets it to true.
     */
    private boolean launchHelpChatterOnAppLaunch = false;

    /**
     * Initializes the shared ads manager and wires it into the banner, interstitial and rewarded
     * managers. If no KaAdsManager is available, none of them is set up.
     */
    private void initializeAds()
    {
        KaAdsManagerInstance.getInstance().initialize();
        KaAdsManager kaAdsManager = KaAdsManagerInstance.getInstance().getKaAdsManager();

        if(kaAdsManager != null){
            AdProviderHelper.initialize(kaAdsManager);

            // init our own ad managers
            BannerAdManager.getInstance().initialize();

            // banner
            BannerAdManager.getInstance().setSolriNoManager(kaAdsManager);

            // interstitial
            InterstitialManager.sharedInstance().setSolriNoManager(kaAdsManager);

            // rewarded
            RewardedVideoManager.sharedInstance().setSolriNoManager(kaAdsManager);
        }
    }

    /**
     * Launch time is the current time minus Application's onCreate timestamp; for example,
     * onCreate at 10,000 ms and this call at 12,500 ms logs 2,500 ms. The first-launch event is
     * logged only while the isFirstRun preference is absent or true. The flag is then written
     * false with apply, which persists asynchronously.
     */
    private static void logLaunch(Activity activity, MetricsConstants.LaunchType launchType)
    {
        String launchData = GamePlayUIHelper.getOrientationString(activity.getResources().getConfiguration());
        long launchTime = System.currentTimeMillis() - Application.getInstance().getOnCreateTimestamp();

        AnalyticsManager.getInstance().logAppLaunch(launchType, launchTime, launchData);

        SharedPreferences sharedPrefs = activity.getSharedPreferences(Application.APP_NAME, Context.MODE_PRIVATE);
        boolean isFirstRun = sharedPrefs.getBoolean("isFirstRun", true);
        if (isFirstRun)
        {
            AnalyticsManager.getInstance().logFirstLaunch(launchType, launchTime, launchData);
            sharedPrefs.edit().putBoolean("isFirstRun", false).apply();
        }
    }

    /**
     * Synchronized, with a second null check, so concurrent first calls from getInstance create
     * one instance. The recorder brackets the constructor call to catch cyclic creation.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            ManagerInstantiateRecorder.startInitialization("GameManager");

            instance = new GameManager();

            ManagerInstantiateRecorder.finishInitialization("GameManager");
        }
    }

    private void registerListeners()
    {
        EagerEventDispatcher.addListener(R.string.event_app_entered_background, this);
        EagerEventDispatcher.addListener(R.string.event_app_entered_foreground, this);
    }

    /**
     * The unsynchronized null check skips the lock once the instance exists.
     */
    public static GameManager getInstance()
    {
        if (GameManager.instance == null)
        {
            createInstance();
        }

        return GameManager.instance;
    }

    /**
     * Unregisters the two listeners that registerListeners added.
     */
    @Override
    protected void finalize() throws Throwable
    {
        EagerEventDispatcher.removeListener(R.string.event_app_entered_background, this);
        EagerEventDispatcher.removeListener(R.string.event_app_entered_foreground, this);
        super.finalize();
    }

    public UAEventManager getUaEventManager()
    {
        return uaEventManager;
    }

    /**
     * Callers must pass a non-null activity. It supplies the display metrics, the
     * SharedPreferences for the first-run flag, and the context for analytics and Helpchatter.
     */
    public void init(@NonNull Activity activity, MetricsConstants.LaunchType launchType)
    {
        // AUDIO
        SoundManager.init();

        // Card images are sized for this screen and the card fronts decoded ahead of the first deal
        ResourceManager.getInstance().setDisplayMetrics(activity.getResources().getDisplayMetrics());
        ResourceManager.getInstance().preloadCardFrontDrawables();

        // ANALYTICS: the networks must be loaded before the launch is logged
        AnalyticsManager.getInstance().init(activity);

        // Log launch metrics
        logLaunch(activity, launchType);

        // HC
        if(FeatureManager.getInstance().isFeatureEnabled("helpchatter")){
            // Failures while starting Helpchatter are printed and swallowed, so the rest of init
            // still runs.
            try {
                Helpchatter.init(activity.getApplicationContext(), Application.getInstance().getApplicationContext().getPackageName(), UserDataManager.getInstance().getPlayerName());
                Helpchatter.enableFAQ(true);
                ShakeHelper.getInstance().setCaptureOnShake(FeatureManager.getInstance().isFeatureEnabled(TableEnableFeatures.KEY_HELPCHATTER_SCREENSHOT_POPUP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request config
        ConfigManager.getInstance().downloadConfig();

        // Ads are set up before GameManagerInitializedEvent is dispatched, so any ad wiring done
        // here is in place when listeners of that event react.
        initializeAds();

        // broadcast game manager initialized event
        EagerEventDispatcher.dispatch(new GameManagerInitializedEvent());

        //Gameplay manager
        GameStateMachine.getInstance().init();

        // Winning deck record
        WinningDeckRecord.loadRecord();

        // auto init ItemManager when init GamePlay
        ItemManager.getInstance();

        // create userDataManager
        UserDataManager.getInstance();

        // Init redeem credit manager
        RedeemCreditManager.getInstance();

        // update of user provided consent
        KaUserConsentManager.updateUserProvidedConsent();


        // start asset download
        SpecialEventDownloadHandler specialEventDownloadHandler = new SpecialEventDownloadHandler();
        specialEventDownloadHandler.startDownloadAssets();

        // Create UAEventManager
        uaEventManager = new UAEventManager();
        // The config is applied right after creation, so getUaEventManager returns a configured
        // instance once init has finished.
        uaEventManager.updateConfig();

        // register itself to event dispatcher
        registerListeners();

        hasInit = true;
    }

    public boolean isHasInit(){
        return hasInit;
    }

    /**
     * Logs the current value on each read.
     */
    public boolean isLaunchHelpChatterOnAppLaunch() {
        Log.d("PAHATI" , "isLaunchHelpChatterOnAppLaunch: " + launchHelpChatterOnAppLaunch);
        return launchHelpChatterOnAppLaunch;
    }

    public void setLaunchHelpChatterOnAppLaunch(boolean launchHelpChatterOnAppLaunch) {
        this.launchHelpChatterOnAppLaunch = launchHelpChatterOnAppLaunch;
    }

    @Override
    public void onEvent(@NonNull Event event)
    {
        if (event.getId() == R.string.event_app_entered_background)
        {
        }
        else if (event.getId() == R.string.event_app_entered_foreground)
        {

        }
    }
}
