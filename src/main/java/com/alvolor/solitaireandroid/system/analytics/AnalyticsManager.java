package com.alvolor.solitaireandroid.system.analytics;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.android.lib.deviceinfo.DeviceInfo;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalytics;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaFirebaseAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaPhoenixAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaSessionLogsAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaGaldeliaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaSesionLogs.KaSessionLogs;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.BannerAdManager;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.store.Product;
import com.alvolor.solitaireandroid.store.StoreManager;
import com.alvolor.solitaireandroid.store.billingv3.StoreManagerConfig;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.PreMadeManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.WinningSeed.WinningSeedManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.membership.MembershipManager;
import com.alvolor.solitaireandroid.system.screenRecord.RecordManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.SledStateManager;

import java.util.TimeZone;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton through getInstance. setupAnalyticsNetworks registers this
 * object as the listener of the Firebase network it builds, which is why it implements the
 * Firebase listener interface.
 */
public class AnalyticsManager extends ManagerBase implements KaFirebaseAnalyticsNetwork.KaFirebaseAnalyticsNetworkListener {
    /**
     * Default for the replay_type key in UserDefaults. resetPreviousGame writes it, and
     * getReplayType returns it when nothing has been saved yet.
     */
    public static final String REPLAY_TYPE_NONE = "not_replay";
    public static final String NOTIFICATION_CLICKED = "notificationclicked";


    /**
     * Assigned only in setupAnalyticsNetworks and null until init runs.
     * getGaldeliaAnalyticsNetwork, logAdImpression with Galdelia on, logIapEvent (through
     * getGaldeliaInstallationId) and onConfigUpdated all need init to have run first.
     */
    private KaGaldeliaAnalyticsNetwork galdeliaNetwork;
    /**
     * Shared session-log instance taken in init. setupAnalyticsNetworks starts its session only
     * when the session-logs network reports itself enabled.
     */
    private KaSessionLogs sessionLogs;

    private static AnalyticsManager instance;

    /**
     * Device, build and id values set once by init and copied into the map on each call to
     * addCommonParameters. Until init runs these fields hold Java's default null, and that is what
     * such calls would copy.
     */
    private String deviceModel;
    private String systemVersion;
    private String packageName;
    private String uniqueId;
    private String buildVersion;
    private boolean debuggable;
    /**
     * Enabled flags copied from each network right after it is built in setupAnalyticsNetworks. Of
     * the three, sessionLogsEnabled is the one that decides whether the session-log session is
     * started.
     */
    private boolean sessionLogsEnabled;
    private boolean galdeliaEnabled;
    private boolean firebaseEnabled;

    /**
     * Banner tallies. logBannerAdViewed adds to them on every call, and logLtvAdBannerBatched
     * reports them and then sets all three back to zero. bannerTotalValue sums provider values
     * from successful views only.
     */
    private int bannerSuccessCount = 0;
    private int bannerFailCount = 0;
    private double bannerTotalValue = 0;

    /**
     * A weak reference, so the manager holding it does not keep an Activity alive by itself. init
     * and onResume each replace it with the newest Activity.
     */
    private WeakReference activityRef = new WeakReference<Activity>(null);
    /**
     * Holds "-1" until updateFlightNumber runs, and stays "-1" in debuggable builds. Otherwise it
     * is the config's flight number as text. Both updateFlightNumber and addCommonParameters
     * overwrite it.
     */
    private String flightNumber = "-1";
    private KaHandlerThread handlerThread = new KaHandlerThread("AnalyticsManager");
    /**
     * enterCustomizeView sets this back to ATTEMPT. exitCustomizeView works out its own local
     * result and does not read this field.
     */
    private MetricsConstants.Status status = MetricsConstants.Status.ATTEMPT;

    /**
     * enterCustomizeView captures these so that exitCustomizeView can report the type and compare
     * the old selection with the new one. Both start as empty strings.
     */
    private String customizeType = "";
    private String customizeSelection = "";


    @Override
    protected void onConfigUpdated() {
        // galdeliaNetwork is assigned only in setupAnalyticsNetworks, so this callback must not
        // arrive before init.
        updateFlightNumber();
        // Passes Galdelia the same two CMP feature flags that its constructor receives in
        // setupAnalyticsNetworks, so its consent handling follows the flag values after each
        // config update.
        galdeliaNetwork.onConfigUpdate(FeatureManager.getInstance().isFeatureEnabled("galdeliaOptInOutUsingCMP"), FeatureManager.getInstance().isFeatureEnabled("enableCMP"));
    }
    //region Public API
    public KaGaldeliaAnalyticsNetwork getGaldeliaAnalyticsNetwork() {
        // Returns null before init, because setupAnalyticsNetworks is the only place that assigns
        // this network.
        return galdeliaNetwork;
    }

    /**
     * Resets previous game data
     */
    public void resetPreviousGame() {
        // After this, the next Game_Start or GameComplete reports not_replay. It is followed by
        // synchronize, in the same way saveReplayType writes the key.
        UserDefaults.putString("replay_type", REPLAY_TYPE_NONE);
        UserDefaults.synchronize();
    }

    /**
     * Enter customize screen track event
     * @param type customize type
     * @param selection customize selection index
     */
    public void enterCustomizeView(String type,String selection){
        // The type and selection seen on entry are kept so that exitCustomizeView can tell whether
        // the player changed anything. A Settings/CustomizeEvent is logged right away with the
        // entry values.
        status = MetricsConstants.Status.ATTEMPT;
        customizeType = type;
        customizeSelection = selection;
        logCustomizeEvent(type, selection);
    }

    /**
     * Exit customize screen track event
     * @param selection new customization selection index
     * @param source customize view source
     */
    public void exitCustomizeView(String selection,String source){
        Log.d("Customize", "pre: " + customizeSelection +  " | now: " + selection);
        // A local status that shadows the field; the field is left unchanged. The result is FAILED
        // when the selection captured in enterCustomizeView equals the new selection, so an
        // unchanged selection counts as FAILED. Anything else is SUCCESS. Calling this without a
        // prior enterCustomizeView compares against "", which matches only an empty selection.
        MetricsConstants.Status status = customizeSelection.equals(selection) ? MetricsConstants.Status.FAILED : MetricsConstants.Status.SUCCESS;
        // The type reported is the one captured on entry, and the selection is the new one passed
        // in here.
        logCustomizeComplete(customizeType,selection,status,source);
    }

    /**
     * Initialize Analytic manager
     */
    public void init(Activity activity) {
        this.sessionLogs = KaSessionLogs.getSharedInstance(Application.getInstance());
        this.packageName = AppInfo.getPackageName();
        this.uniqueId = Udid.getAndroidId();
        // The UDID custom key is attached to crash reports as soon as the id is read, before any
        // network is set up.
        CrashlyticsHelper.setCustomKey2("UDID", uniqueId);
        this.buildVersion = AppInfo.getBuildVersion();
        this.systemVersion = DeviceInfo.getSystemVersion();
        this.deviceModel = DeviceInfo.getDeviceModel();
        this.debuggable = AppInfo.debuggable();
        this.activityRef = new WeakReference<>(activity);

        // Order matters here. debuggable must already be set because updateFlightNumber reads it
        // to choose "-1". The flight number must be computed before setupAnalyticsNetworks, which
        // passes flightNumber, packageName, uniqueId and buildVersion to sessionLogs.startSession.
        updateFlightNumber();
        setupAnalyticsNetworks();
    }

    public void onCreate(Activity activity) {
        // onCreate, onResume and onDestroy forward the Activity lifecycle to KaAnalytics. Only
        // onResume also refreshes the stored activity reference.
        KaAnalytics.getSharedInstance().onCreate(activity);
    }

    public void onResume(Activity activity) {
        KaAnalytics.getSharedInstance().onResume(activity);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public void onDestroy(Activity activity) {
        KaAnalytics.getSharedInstance().onDestroy(activity);
    }

    public void logScreenDidAppear(String screenName) {
        // Leaves only a Crashlytics breadcrumb. No analytics event is sent when a screen appears.
        CrashlyticsHelper.log("Screen: " + screenName);
    }


    /**
     * Log Ua Event
     * @param eventName one time event name
     */
    public void logUaEvent(String eventName) {
        KaUserConsentManager userConsentManeger = KaUserConsentManager.getSharedInstance();
        // Without user consent neither Galdelia nor Firebase receives the UA event.
        if(!userConsentManeger.getUserConsent()) return;
        // Both sends carry an empty metrics map. The Galdelia and Firebase networks are chosen by
        // network type, not through logEvent, so no common parameters or flight number are
        // attached.
        logGaldeliaUaEvent(eventName);
        logFirebaseUaEvent(eventName);
    }

    /**
     * Log Undo Press Analytics
     */
    public void logUndoPressed() {
        // Gated by the EnableLogEvent/Undo_Pressed config value. When it is false, nothing is
        // built or sent.
        if(ConfigManager.getInstance().getBooleanConfig("EnableLogEvent","Undo_Pressed","value")) {
            List<Pair<String, Object>> metricsData = new Vector<>();
            addGameModeMetrics(metricsData);
            addGameSeedMetrics(metricsData);

            logEvent(metricsData,"Game","Undo_Pressed");
        }
    }

    /**
     * Log Orientation Change Analytics
     * @param displayOrientation screen orientation
     * @param changeSource change source
     */
    public void logOrientationChange(String displayOrientation,String changeSource) {
        // Gated by its own EnableLogEvent entry. Orientation and source are passed through
        // unchanged under the Heartbeat category.
        if(ConfigManager.getInstance().getBooleanConfig("EnableLogEvent","Device_Orientation","value")) {
            List<Pair<String, Object>> metricsData = new Vector<>();
            metricsData.add(new Pair<>("orientation", displayOrientation));
            metricsData.add(new Pair<>("source", changeSource));

            logEvent(metricsData,"Heartbeat","Device_Orientation");
        }
    }

    /**
     * Log day_of_playing_change Analytics
     */
    public void logDayOfPlayingChange() {
        if(ConfigManager.getInstance().getBooleanConfig("EnableLogEvent","day_of_playing_change", "value")) {
            List<Pair<String, Object>> metricsData = new Vector<>();
            // Sends the current day of playing together with lifetime game and revive stats and
            // the active customization names.
            int dayOfPlay = UserDataManager.getInstance().getDayOfPlaying();
            metricsData.add(new Pair<String, Object>("day_of_playing",dayOfPlay));
            addUserStatsMetrics(metricsData);
            addCustomizationMetrics(metricsData);

            logEvent(metricsData,"Heartbeat","day_of_playing_change");
        }
    }

    /**
     * Log Revive Popup Shown Analytics
     */
    public void logRevivePopupShown() {
        // Revive, tutorial, information and generic popup events all share the UI_Popup event
        // name. They differ only in their metric keys, so a consumer tells them apart by which
        // keys are present.
        List<Pair<String, Object>> metricsData = new Vector<>();
        addGameSeedMetrics(metricsData);
        addGameModeMetrics(metricsData);

        logEvent(metricsData,"Game","UI_Popup");
    }

    /**
     * Log Revive Popup Actions Analytics
     * @param action revive action
     */
    public void logRevivePopupActions(String action) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("revives_action", action));
        addGameSeedMetrics(metricsData);
        addGameModeMetrics(metricsData);

        logEvent(metricsData,"Game","UI_Popup");
    }

    /**
     * Log Tutorial Popup Page Analytics
     * @param page tutorial page
     */
    public void logTutorialPopupPage(int page) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("page", page));
        addGameModeMetrics(metricsData);

        logEvent(metricsData,"Game","UI_Popup");
    }

    /**
     * Log Tutorial Popup Show Analytics
     * @param trigger trigger source
     */
    public void logTutorialPopupShown(String trigger) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("trigger", trigger));
        addGameModeMetrics(metricsData);

        logEvent(metricsData,"Game","UI_Popup");
    }

    /**
     * Log Tutorial Popup Closed Analytics
     * @param action close action
     * @param page  tutorial page
     */
    public void logTutorialPopupClosed(String action,int page) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("close_action", action));
        metricsData.add(new Pair<String, Object>("page", page));
        addGameModeMetrics(metricsData);

        logEvent(metricsData,"Game","UI_Popup");
    }

    /**
     * Log IAP Analytics Events
     * @param product purchased product
     * @param productId : product id
     * @param status : ATTEMPT / SUCCESS / FAILED
     * @param isVerified : is Verified or not
     * @param transactionID : Transaction ID
     * @param originalTransactionID : Original Transaction ID
     * @param source : Where the purchase flow triggered
     * @param usdPrice : product price in USD
     * @param displayPrice : product price in localized currency
     * @param displayCurrency : localized currency
     * @param errorString : IAP error string
     * @param transactionType : IAP transaction type
     * @param refundReason : Reason of a refund, omitted if null
     * @param receiptString : IAP receipt string
     */
    public void logIapEvent(Product product, String productId,
                            MetricsConstants.Status status, boolean isVerified,
                            String transactionID, String originalTransactionID,
                            String source, String usdPrice, String displayPrice,
                            String displayCurrency, String errorString,
                            String transactionType, String refundReason, String receiptString) {

        // IAP events skip logEvent, so they get no device parameters or flight number. This single
        // map is shared by the Phoenix and the optional Firebase event objects.
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("product_id", productId);
        // is_sandbox follows the debuggable flag through isSandbox. Like is_verified, it is sent
        // as the strings "True" or "False", not as a boolean.
        parameters.put("is_sandbox", isSandbox() ? "True" : "False");
        parameters.put("is_verified", isVerified ? "True" : "False");
        parameters.put("transaction_id", transactionID);
        parameters.put("original_transaction_id", originalTransactionID);
        parameters.put("source", source);
        parameters.put("usd_price", usdPrice);
        parameters.put("display_price", displayPrice);
        parameters.put("display_currency", displayCurrency);
        parameters.put("error_string", errorString);
        parameters.put("transaction_type", transactionType);
        if (refundReason != null) {
            parameters.put("refund_reason", refundReason);
        }
        parameters.put("receipt_string", receiptString);
        // Reads the installation id from galdeliaNetwork, so this method requires init to have
        // built the networks.
        parameters.put("analytics_installation_id", getGaldeliaInstallationId());

        // Starts as an empty string and is replaced by the switch for the three listed statuses.
        String eventName = "";

        switch (status) {
            case ATTEMPT:
                eventName = "LTV_IAP_Attempt";
                break;
            case SUCCESS:
                eventName = "LTV_IAP_Success";
                break;
            case FAILED:
                eventName = "LTV_IAP_Fail";
                break;
        }
        {
            KaEvent kaEvent = new KaEvent();
            kaEvent.evntName = eventName;
            kaEvent.setMetricsData(parameters);
            // Phoenix always receives the IAP event. Firebase receives a separate event object
            // built from the same map, and only when the firebaseIAPLogging feature is on.
            KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX);
        }

        if(FeatureManager.getInstance().isFeatureEnabled("firebaseIAPLogging")){
            {
                KaEvent kaEvent = new KaEvent();
                kaEvent.evntName = eventName;
                kaEvent.setMetricsData(parameters);
                KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE);
            }
        }

        // Phoenix dimensions are refreshed after every IAP event, whatever the status. Any
        // exception from that refresh is swallowed in updateAllAnalyticsMetaData.
        updateAllAnalyticsMetaData();
        // Only ATTEMPT sends the Galdelia "purchase_attempt", and only when Galdelia logging is on and
        // the store config reports production. Success is sent to Galdelia separately by
        // logTransactionToGaldelia.
        if ((status.equals(MetricsConstants.Status.ATTEMPT) || status.equals(MetricsConstants.Status.SUCCESS))) {
            if (status.equals(MetricsConstants.Status.ATTEMPT) && StoreManagerConfig.logToGaldelia() && StoreManagerConfig.isProduction()) {
                KaEvent kaEvent = new KaEvent();
                kaEvent.evntName = "purchase_attempt";
                kaEvent.category = "Monetization";
                // The Galdelia attempt carries the purchase map from buildPurchaseParameters,
                // whose unit_price is the dollar price less 30 percent. It does not carry the IAP
                // parameters built above.
                kaEvent.setMetricsData(buildPurchaseParameters(product));
                KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_GALDELIA);
            }
        }
    }

    /**
     * Log Play Popup Action Analytics
     * @param action close action
     */
    public void logPlayPopupActions(String action) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("close_action", action));

        logEvent(metricsData,"Game","Play_Popup_Actions");
    }

    /**
     * Log Leaderboard Screen Action Analytics
     * @param action actions inside leaderboard screen
     */
    public void logLeaderboardAction(String action) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        // The game mode is added before player_actions. The order of pairs does not matter
        // downstream, because logEvent turns them into a map.
        addGameModeMetrics(metricsData);
        metricsData.add(new Pair<String, Object>("player_actions", action));

        logEvent(metricsData,"Game","Leaderboard_Screen_Actions");
    }

    /**
     * Log UI Pop up Shown Analytics
     * @param popUpType popup type
     */
    public void logInformationPopupShown(String popUpType) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("type", popUpType));

        logEvent(metricsData,"Game","UI_Popup");
    }

    /**
     * Log a "UI popup has been shown" event to Analytics.
     * Checks the 'EnableLogEvent' config first to see if we should
     * actually log.
     *
     * @param popupType
     */
    public void logPopupEvent(String popupType) {
        // The popup type is used both as the EnableLogEvent config key and as the logged type, and
        // choice is always "show". Unlike the three-argument config checks elsewhere in this
        // class, this call passes true as a fourth argument.
        if (ConfigManager.getInstance().getBooleanConfig("EnableLogEvent", popupType, "value", true)) {
            // Build a list of metrics to interpret as key value pairs
            List<Pair<String, Object>> metricsData = new Vector<>();
            metricsData.add(new Pair<String, Object>("type", popupType));
            metricsData.add(new Pair<String, Object>("choice", "show"));
            logEvent(metricsData, "Game", "UI_Popup");
        }
    }

    /**
     * Log Setting Changed Analytics
     * @param campaign campaign string
     * @param choice setting choice
     */
    public void logSettingChanged(String campaign,String choice) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("type", campaign));
        metricsData.add(new Pair<String, Object>("selection", choice));
        logEvent(metricsData,"Game","Setting_Changed");
    }

    /**
     * Log App Launch Analytics Event
     * @param launchType launch type
     * @param launchTimeMillis launch time in milliseconds
     * @param orientation display orientation
     */
    public void logAppLaunch(MetricsConstants.LaunchType launchType, long launchTimeMillis, String orientation) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        UserDataManager userDataManager = UserDataManager.getInstance();
        // The launch type is mapped to a fixed string. Any type not listed in getLaunchTypeName is
        // reported as "default".
        metricsData.add(new Pair<String, Object>("type", getLaunchTypeName(launchType)));
        metricsData.add(new Pair<String, Object>("player_rank", userDataManager.getRank()));
        metricsData.add(new Pair<String, Object>("player_level", userDataManager.getLevel()));
        metricsData.add(new Pair<String, Object>("current_exp", userDataManager.getTotalExperiencePoint()));
        metricsData.add(new Pair<String, Object>("membership_tier", MembershipManager.getInstance().getCurrentTier().name()));

        // Converts milliseconds to seconds with exactly three decimals. The English locale keeps
        // the separator a dot: 1234 ms gives "1.234" and 500 ms gives "0.500". The result is sent
        // as a string.
        String timeString = String.format(Locale.ENGLISH, "%.3f", (double) launchTimeMillis / 1000.0);
        metricsData.add(new Pair<String, Object>("time_sec", timeString));

        metricsData.add(new Pair<String, Object>("orientation", orientation));
        String sledState = SledStateManager.getSledState();
        // Sled state is part of App_Launch only. First_Launch below builds the same launch fields
        // without it.
        metricsData.add(new Pair<String, Object>("sled_state", sledState));
        addUserStatsMetrics(metricsData);
        addCustomizationMetrics(metricsData);

        logEvent(metricsData,"Heartbeat","App_Launch");
    }

    /**
     * Log App Exit Analytics Event
     */
    public void logAppExit() {
        // Sends the same player fields as App_Launch but without launch type, time, orientation or
        // sled state.
        List<Pair<String, Object>> metricsData = new Vector<>();
        UserDataManager userDataManager = UserDataManager.getInstance();
        metricsData.add(new Pair<String, Object>("player_rank", userDataManager.getRank()));
        metricsData.add(new Pair<String, Object>("player_level", userDataManager.getLevel()));
        metricsData.add(new Pair<String, Object>("current_exp", userDataManager.getTotalExperiencePoint()));
        metricsData.add(new Pair<String, Object>("membership_tier", MembershipManager.getInstance().getCurrentTier().name()));
        addUserStatsMetrics(metricsData);
        addCustomizationMetrics(metricsData);

        logEvent(metricsData, "Heartbeat", "App_Exit");
    }

    /**
     * Log Hint Pressed Analytics
     */
    public void logHintPressed() {
        List<Pair<String, Object>> metricsData = new Vector<>();
        addGameModeMetrics(metricsData);
        addGameSeedMetrics(metricsData);

        logEvent(metricsData,"Game","Hint_Pressed");
    }

    /**
     * Log Shuffle Hint Pressed Analytics
     */
    public void logShuffleHintPressed() {
        List<Pair<String, Object>> metricsData = new Vector<>();
        addGameModeMetrics(metricsData);
        addGameSeedMetrics(metricsData);

        logEvent(metricsData,"Game","Shuffle_Pressed");
    }

    /**
     * Log Leaderboard Icon Pressed Analytics
     */
    public void logLeaderboardIconPress() {
        List<Pair<String, Object>> metricsData = new Vector<>();
        addGameModeMetrics(metricsData);
        addGameSeedMetrics(metricsData);

        logEvent(metricsData,"Game","Leaderboard_Icon_Pressed");
    }

    /**
     * Log Rate Me Analytics
     * @param rateMeState rate me state
     */
    public void logRateMe(String rateMeState) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("selection", rateMeState));

        logEvent(metricsData,"Game","Rate_Me");
    }

    /**
     * Log first launch Analytics
     * @param launchType launch type
     * @param launchTimeMillis launch time in milliseconds
     * @param orientation display orientation
     */
    public void logFirstLaunch(MetricsConstants.LaunchType launchType, long launchTimeMillis, String orientation) {
        // Mirrors logAppLaunch and formats time_sec the same way, but with a First_Launch label
        // and no sled_state pair.
        List<Pair<String, Object>> metricsData = new Vector<>();
        UserDataManager userDataManager = UserDataManager.getInstance();
        metricsData.add(new Pair<String, Object>("type", getLaunchTypeName(launchType)));
        metricsData.add(new Pair<String, Object>("player_rank", userDataManager.getRank()));
        metricsData.add(new Pair<String, Object>("player_level", userDataManager.getLevel()));
        metricsData.add(new Pair<String, Object>("current_exp", userDataManager.getTotalExperiencePoint()));
        metricsData.add(new Pair<String, Object>("membership_tier", MembershipManager.getInstance().getCurrentTier().name()));


        String timeString = String.format(Locale.ENGLISH, "%.3f", (double) launchTimeMillis / 1000.0);
        metricsData.add(new Pair<String, Object>("time_sec", timeString));

        metricsData.add(new Pair<String, Object>("orientation", orientation));
        addUserStatsMetrics(metricsData);
        addCustomizationMetrics(metricsData);
        logEvent(metricsData,"Heartbeat","First_Launch");
    }

    /**
     * Log Progress Step Analytics
     * @param level player level
     * @param mutableExperiencePoint current state of player experience point
     * @param nextLevelExperiencePoint : upper limit of next level
     */
    public void logProgressStep(int level, int mutableExperiencePoint, int nextLevelExperiencePoint) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        // Sends the level and experience values exactly as the caller passes them. Nothing is read
        // from UserDataManager here.
        metricsData.add(new Pair<String, Object>("player_level", level));
        metricsData.add(new Pair<String, Object>("current_exp", mutableExperiencePoint));
        metricsData.add(new Pair<String, Object>("next_level_exp", nextLevelExperiencePoint));

        logEvent(metricsData,"Game","Progress_Step");
    }

    /**
     * Log Unlock Item Analytics
     * @param level player level
     * @param type item type
     * @param name item name
     */
    public void logUnlockItem(int level, ItemManager.ItemType type, String name) {
        List<Pair<String, Object>> metricsData = new Vector<>();

        metricsData.add(new Pair<String, Object>("player_level", level));
        // The item type is sent as its enum constant name.
        metricsData.add(new Pair<String, Object>("type", type.name()));
        metricsData.add(new Pair<String, Object>("name", name));
        logEvent(metricsData,"Game","Unlock");
    }

    /**
     * Log Game Start Analytics
     * @param drawOption game draw option
     * @param cardFaceName card face name
     * @param cardBackName card back name
     * @param backgroundName background table name
     * @param playerLevel player level
     * @param properGameStart is it a proper game start
     */
    public void logGameStart(int drawOption, String cardFaceName, String cardBackName,
                             String backgroundName, int playerLevel, boolean properGameStart) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        // This seed from the handler drives the winning-deck check. game_seed, added later by
        // addGameSeedMetrics, is read from the handler's game table instead.
        long currentSeed = GamePlayManager.getInstance().getCurrentGamePlayHandler().getCurrentSeed();

        // Pre-made decks report the id PreMadeManager gives for the current deck of the current
        // mode. Winning and random decks both report deck_id -1 and differ only in deck_type.
        if (GamePlayManager.getInstance().getCurrentGamePlayHandler().getSeedType() == SeedType.PreMade) { // PreMade
            metricsData.add(new Pair<>("deck_type", "pre_made_deck"));
            int deckId = PreMadeManager.getInstance().getDeckId(
                    PreMadeManager.getInstance().getCurrentDeck(
                            SettingManager.getInstance().getCurrentGamePlayMode()));
            metricsData.add(new Pair<>("deck_id", deckId));
        } else { // Winning deck or Random deck
            boolean isWinningSeedBoolean = false;
            // A VerifyError from the winning-seed lookup is recorded to Crashlytics and the seed
            // is treated as random, so Game_Start is still sent.
            try {
                isWinningSeedBoolean = WinningSeedManager.getInstance().isWinningSeed(currentSeed);
            } catch (VerifyError e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                isWinningSeedBoolean = false;
            }

            metricsData.add(new Pair<>("deck_type", isWinningSeedBoolean ? "winning_deck" : "random_deck"));
            metricsData.add(new Pair<>("deck_id", -1));
        }

        metricsData.add(new Pair<String, Object>("draw_option", drawOption));
        metricsData.add(new Pair<String, Object>("card_face", cardFaceName));
        metricsData.add(new Pair<String, Object>("card_back", cardBackName));
        metricsData.add(new Pair<String, Object>("background", backgroundName));
        metricsData.add(new Pair<String, Object>("player_level", playerLevel));
        // A true handedness setting is reported as "right", and false as "left".
        metricsData.add(new Pair<String, Object>("handedness", SettingManager.getInstance().getHandedness() ? "right" : "left"));
        metricsData.add(new Pair<String, Object>("proper_game_start", properGameStart));
        metricsData.add(new Pair<String, Object>("seed_order", WinningSeedManager.getInstance().getCurrentFinalScoreSeedOrder()));

        addGameSeedMetrics(metricsData);
        // This is the result saved by the previous GameComplete. It is not_replay on first run or
        // after resetPreviousGame.
        metricsData.add(new Pair<String, Object>("replay_type", getReplayType()));

        UserDataManager userDataManager = UserDataManager.getInstance();

        // Per-mode totals come from each mode's record data at the moment of the call.
        metricsData.add(new Pair<String, Object>("total_klondike_played", userDataManager.getGameModeRecordData(GamePlayMode.Klondike).getTotalGame()));
        metricsData.add(new Pair<String, Object>("total_tripeaks_played", userDataManager.getGameModeRecordData(GamePlayMode.TriPeaks).getTotalGame()));
        metricsData.add(new Pair<String, Object>("total_spider_played", userDataManager.getGameModeRecordData(GamePlayMode.Spider).getTotalGame()));
        metricsData.add(new Pair<String, Object>("total_free_cell_played", userDataManager.getGameModeRecordData(GamePlayMode.FreeCell).getTotalGame()));

        String gameRunType = "";
        // The choice between daily_challenge and normal depends only on whether the daily
        // challenge manager reports being in a challenge when the game starts.
        if (DailyChallengeManager.getInstance().isDuringDailyChallenge()) {
            gameRunType = "daily_challenge";
        } else {
            gameRunType = "normal";
        }
        metricsData.add(new Pair<String, Object>("type", gameRunType));
        addUserStatsMetrics(metricsData);
        addGameModeMetrics(metricsData);
        metricsData.add(new Pair<String, Object>("membership_tier", MembershipManager.getInstance().getCurrentTier().name()));
        // The ad-viewed flag is read from the current handler at game start.
        metricsData.add(new Pair<String, Object>("isAdViewed", GamePlayManager.getInstance().getCurrentGamePlayHandler().getIsAdViewed()));

        logEvent(metricsData,"Game","Game_Start");
    }

    /**
     * Log Ad Impression Analytics
     * @param unitLabel ad unit label
     * @param info mediation info
     */
    public void logAdImpression(String unitLabel, JSONObject info, boolean isGaldeliaEnabled) {
        // Galdelia gets the impression only when the caller asks for it. Firebase revenue logging
        // below is decided separately.
        if (isGaldeliaEnabled) {
            // Uses galdeliaNetwork directly, so init must have run when isGaldeliaEnabled is true.
            galdeliaNetwork.logImpression(info);
        }

        logAdRevenueToFirebase(unitLabel, info);
    }

    public void logAdRevenueToFirebase(String unitLabel, JSONObject info) {
        // Revenue is sent here only while firebaseILRDManualLogging is off. If any of the three
        // keys is missing, getString throws JSONException, which the empty catch swallows, so
        // nothing is sent. value_micros is passed on as read, platform is fixed to admob and
        // currency to USD.
        if (!FeatureManager.getInstance().isFeatureEnabled("firebaseILRDManualLogging")) {
            try {
                String value = info.getString("value_micros");
                String mediationName = info.getString("mediation_adapter_class_name");
                String adName = info.getString("ad_unit_id");

                HashMap<String, Object> bundle = new HashMap<String, Object>();
                // Common parameters go in first, then the ad keys. None of the ad keys match a
                // common key, so none is overwritten.
                addCommonParameters(bundle);
                bundle.put("ad_platform", "admob");
                bundle.put("ad_source", mediationName);
                bundle.put("ad_format", unitLabel);
                bundle.put("ad_unit_name", adName);
                bundle.put("value", value);
                bundle.put("currency", "USD");

                KaEvent kaEvent = new KaEvent();
                kaEvent.evntName = "ad_impression";
                kaEvent.category = "Monetization";
                kaEvent.setMetricsData(bundle);
                KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE);
            } catch (JSONException e) {}
        }
    }

    /**
     * Log Game Complete Analytics
     * @param movesMade total move in a game
     * @param score current score
     * @param isWonMutableGame is the game won
     * @param drawOption game draw option
     * @param isSurrendered is the game ended by surrender
     * @param seed game seed
     * @param isTrueWin is the player win without using any revive
     * @param playerLevel player level
     * @param stockRecycle total stock recycle
     * @param cardLeft total card left
     * @param revive total revive click
     * @param hint total hint press
     * @param undo total undo press
     * @param mutableTimePlayedInSec total time played in second
     * @param adReady is video ad ready state
     * @param rvReady is rewarded video ready state
     * @param averageRam average ram counter
     * @param averageFps average fps counter
     */
    public void logGameComplete(int movesMade, int score, boolean isWonMutableGame, int drawOption,
                                boolean isSurrendered, long seed, boolean isTrueWin, int playerLevel,
                                int stockRecycle, int cardLeft, int revive, int hint, int undo,
                                long mutableTimePlayedInSec, String adReady, String rvReady,
                                float averageRam, int averageFps) {
        List<Pair<String, Object>> metricsData = new Vector<>();

        GamePlayHandler gamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();

        // Customization names are read fresh from settings here, whereas logGameStart receives
        // them as arguments.
        String cardFaceName = CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationCardFrontIndex());
        String cardBackName = CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationCardBackIndex());
        String backgroundName = CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationTableIndex());
        metricsData.add(new Pair<String, Object>("card_face", cardFaceName));
        metricsData.add(new Pair<String, Object>("card_back", cardBackName));
        metricsData.add(new Pair<String, Object>("background", backgroundName));

        metricsData.add(new Pair<String, Object>("hint_used", hint));
        metricsData.add(new Pair<String, Object>("undo_used", undo));
        // Order matters: replay_type is read here, before saveReplayType below overwrites it. This
        // event therefore reports how the previous game ended, and the stored value then describes
        // this game for the next Game_Start or GameComplete.
        metricsData.add(new Pair<String, Object>("replay_type", getReplayType()));
        int dayOfPlay = UserDataManager.getInstance().getDayOfPlaying();
        metricsData.add(new Pair<String, Object>("day_of_playing", dayOfPlay));
        metricsData.add(new Pair<String, Object>("time_sec", mutableTimePlayedInSec));

        // A true win with at least one revive gives previous_game_victory_with_revive. A true win
        // with zero revives gives previous_game_victory. Anything else gives
        // previous_game_incomplete, including a win where isTrueWin is false. Example: isTrueWin
        // true and revive 2 gives the with_revive result.
        String previousGameResult =
                isTrueWin ? revive > 0 ? "previous_game_victory_with_revive" : "previous_game_victory" : "previous_game_incomplete";
        saveReplayType(previousGameResult);

        if (gamePlayHandler.getSeedType() == SeedType.PreMade) { // PreMade
            metricsData.add(new Pair<>("deck_type", "pre_made_deck"));
            int deckId = PreMadeManager.getInstance().getDeckId(
                    PreMadeManager.getInstance().getCurrentDeck(
                            SettingManager.getInstance().getCurrentGamePlayMode()));
            metricsData.add(new Pair<>("deck_id", deckId));
        } else { // Winning or Random
            boolean isWinningSeedBoolean = false;
            try {
                // Here the winning-seed check uses the seed argument, not a seed read from the
                // handler as in logGameStart.
                isWinningSeedBoolean = WinningSeedManager.getInstance().isWinningSeed(seed);
            } catch (VerifyError e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                isWinningSeedBoolean = false;
            }

            metricsData.add(new Pair<>("deck_type", isWinningSeedBoolean ? "winning_deck" : "random_deck"));
            metricsData.add(new Pair<>("deck_id", -1));
        }

        metricsData.add(new Pair<String, Object>("moves_made", movesMade));
        metricsData.add(new Pair<String, Object>("score", score));

        // -1 marks every mode other than Klondike. In those modes the stockRecycle argument is
        // ignored.
        int stockRecycleForReport = -1;

        if (SettingManager.getInstance().getCurrentGamePlayMode() == GamePlayMode.Klondike) {
            stockRecycleForReport = stockRecycle;
        }
        metricsData.add(new Pair<String, Object>("stock_recycle", stockRecycleForReport));

        metricsData.add(new Pair<String, Object>("cards_left", cardLeft));
        metricsData.add(new Pair<String, Object>("current_game_revives_time", revive));
        metricsData.add(new Pair<String, Object>("victory", isWonMutableGame));
        // Reports the enum name of the handler's completion type. The separate IsAutocomplete pair
        // below is the handler's boolean.
        metricsData.add(new Pair<String, Object>("auto_complete", gamePlayHandler.getGameCompleteType().name()));
        metricsData.add(new Pair<String, Object>("draw_option", drawOption));
        metricsData.add(new Pair<String, Object>("surrender", isSurrendered));
        metricsData.add(new Pair<String, Object>("true_win", isTrueWin));
        metricsData.add(new Pair<String, Object>("player_level", playerLevel));
        metricsData.add(new Pair<String, Object>("handedness", SettingManager.getInstance().getHandedness() ? "right" : "left"));
        metricsData.add(new Pair<String, Object>("seed_order", WinningSeedManager.getInstance().getCurrentFinalScoreSeedOrder()));

        addGameSeedMetrics(metricsData);

        UserDataManager userDataManager = UserDataManager.getInstance();

        metricsData.add(new Pair<String, Object>("total_klondike_played", userDataManager.getGameModeRecordData(GamePlayMode.Klondike).getTotalGame()));
        metricsData.add(new Pair<String, Object>("total_tripeaks_played", userDataManager.getGameModeRecordData(GamePlayMode.TriPeaks).getTotalGame()));
        metricsData.add(new Pair<String, Object>("total_spider_played", userDataManager.getGameModeRecordData(GamePlayMode.Spider).getTotalGame()));
        metricsData.add(new Pair<String, Object>("total_free_cell_played", userDataManager.getGameModeRecordData(GamePlayMode.FreeCell).getTotalGame()));

        String gameRunType = "";
        if (DailyChallengeManager.getInstance().isDuringDailyChallenge()) {
            gameRunType = "daily_challenge";
        } else {
            gameRunType = "normal";
        }
        metricsData.add(new Pair<String, Object>("type", gameRunType));

        // The ad and RV readiness strings, average RAM and average FPS are passed through exactly
        // as the caller gives them.
        metricsData.add(new Pair<String, Object>("ad_ready", adReady));
        metricsData.add(new Pair<String, Object>("rv_ready", rvReady));
        metricsData.add(new Pair<String, Object>("average_ram", averageRam));
        metricsData.add(new Pair<String, Object>("average_fps", averageFps));

        addUserStatsMetrics(metricsData);
        addGameModeMetrics(metricsData);
        metricsData.add(new Pair<String, Object>("membership_tier", MembershipManager.getInstance().getCurrentTier().name()));
        // Reads the current handler again at call time. It is the same handler read into
        // gamePlayHandler above, unless another one became current during this method.
        metricsData.add(new Pair<String, Object>("IsAutocomplete", GamePlayManager.getInstance().getCurrentGamePlayHandler().getAutoCompleting()));

        logEvent(metricsData,"Game","GameComplete");
        // UA milestones are sent after the GameComplete event and depend on UserDataManager's
        // total game count at that point.
        logGameCompleteUaEvents();
    }
    //endregion Public API

    //region Helper Functions
    private void setupAnalyticsNetworks() {
        // Each network's settings are a JSON entry under analyticsNetworks, keyed by a
        // package-style id, and each is wrapped in a KaAnalyticsNetworkConfigData.
        JSONObject sessionLogsData = ConfigManager.getInstance().getJsonEntry("analyticsNetworks", "com.alvolor.kaSessionLogs");
        JSONObject galdeliaData = ConfigManager.getInstance().getJsonEntry("analyticsNetworks", "com.alvolor.galdelia");
        JSONObject firebaseData = ConfigManager.getInstance().getJsonEntry("analyticsNetworks", "com.alvolor.firebase");
        JSONObject phoenixData = ConfigManager.getInstance().getJsonEntry("analyticsNetworks", "com.alvolor.phoenix");

        KaAnalyticsNetworkConfigData sessionLogsNetworkConfiguration = new KaAnalyticsNetworkConfigData(sessionLogsData);
        KaAnalyticsNetworkConfigData galdeliaNetworkConfiguration = new KaAnalyticsNetworkConfigData(galdeliaData);
        KaAnalyticsNetworkConfigData firebaseNetworkConfiguration = new KaAnalyticsNetworkConfigData(firebaseData);
        KaAnalyticsNetworkConfigData phoenixNetworkConfiguration = new KaAnalyticsNetworkConfigData(phoenixData);

        KaAnalyticsNetwork sessionLogsAnalyticsNetwork =  new KaSessionLogsAnalyticsNetwork(sessionLogsNetworkConfiguration);

        // Galdelia is kept in a field for the direct calls made elsewhere, and its constructor
        // receives the two CMP feature flags. Firebase can be switched off for this device by
        // segmentation right after it is built, before its enabled flag is copied below.
        galdeliaNetwork = new KaGaldeliaAnalyticsNetwork(galdeliaNetworkConfiguration,Application.getInstance(),FeatureManager.getInstance().isFeatureEnabled("galdeliaOptInOutUsingCMP"), FeatureManager.getInstance().isFeatureEnabled("enableCMP"));
        KaFirebaseAnalyticsNetwork firebaseAnalyticsNetwork = new KaFirebaseAnalyticsNetwork(firebaseNetworkConfiguration, Application.getInstance());
        if (DeviceSegmentationWrapper.isFeatureDisabledForDevice("FIREBASE")){
            firebaseAnalyticsNetwork.isNetworkEnabled = false;
        }


        HashMap<String, Object> customDimensions = new HashMap<String, Object>();

        // If building the Phoenix custom dimensions throws, the error is logged and Phoenix is
        // built with the empty map created above.
        try {
            customDimensions = PhoenixDimensionManager.updateDimension(Application.getInstance(), true);
        } catch (Exception e) {
            Log.e("Dimension", e.getMessage(),e);
        }

        final KaPhoenixAnalyticsNetwork phoenixAnalyticsNetwork = new KaPhoenixAnalyticsNetwork(Application.getInstance(), "com.alvolor.solitaireandroid", phoenixNetworkConfiguration, customDimensions);
        firebaseAnalyticsNetwork.listener = this;

        // The flags are copied after the device-segmentation override, so firebaseEnabled already
        // reflects it.
        sessionLogsEnabled = sessionLogsAnalyticsNetwork.isNetworkEnabled;
        galdeliaEnabled = galdeliaNetwork.isNetworkEnabled;
        firebaseEnabled = firebaseAnalyticsNetwork.isNetworkEnabled;

        // Starting the session uses the fields from init and the flight number computed just
        // before this method. Its debug logging follows the debuggable build flag.
        if (sessionLogsEnabled) {
            sessionLogs.startSession(packageName, uniqueId, buildVersion, flightNumber);
            sessionLogs.debugLogEnabled = debuggable;
        }

        // All four networks, enabled or not, are handed to KaAnalytics in this order: session
        // logs, Firebase, Galdelia, Phoenix.
        ArrayList<KaAnalyticsNetwork> analyticsNetworks = new ArrayList<KaAnalyticsNetwork>();
        analyticsNetworks.add(sessionLogsAnalyticsNetwork);
        analyticsNetworks.add(firebaseAnalyticsNetwork);
        analyticsNetworks.add(galdeliaNetwork);
        analyticsNetworks.add(phoenixAnalyticsNetwork);
        KaAnalytics.getSharedInstance().loadAllNetworksFromAnalyticsNetworksArray(analyticsNetworks);

        for (KaAnalyticsNetwork analyticsNetwork : analyticsNetworks) {
            // Each network that implements KaUserConsent is also registered with the consent
            // manager as a GDPR-compliant provider.
            if (analyticsNetwork instanceof KaUserConsent) {
                KaUserConsentManager.addGDPRCompliantProvider((KaUserConsent) analyticsNetwork);
            }
        }
    }

    /**
     * Returns the current GMT time as H:M:S without zero padding. For example, hour 9, minute 5,
     * second 7 gives "9:5:7".
     */
    private String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
    }

    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Calendar.MONTH counts from zero, hence the +1. There is no zero padding, so single-digit
        // months and days appear with one digit, in year-month-day order in GMT.
        return year + "-" + (month + 1) + "-" + day;
    }

    private void saveReplayType(String gameCompleteType) {
        // Persisted so the value lasts until the next game's events read it through getReplayType.
        UserDefaults.putString("replay_type", gameCompleteType);
        UserDefaults.synchronize();
    }

    private String getReplayType() {
        // Returns REPLAY_TYPE_NONE when no game has completed since install or since the last
        // resetPreviousGame.
        return UserDefaults.getString("replay_type", REPLAY_TYPE_NONE);
    }

    private String getLaunchTypeName(MetricsConstants.LaunchType launchType) {
        switch (launchType) {
            case LOCAL_NOTIFICATION:
                return "local_notification";
            case PUSH_NOTIFICATION:
                return "push_notification";
            case URL_SCHEME:
                return "custom_url";
            case MULTITASK:
                return "multitask";
            default:
                // MULTITASK and the other listed cases get their own labels. Any other constant
                // falls through to "default".
                return "default";
        }
    }

    private boolean isSuccess(MetricsConstants.Status status) {
        // Only SUCCESS counts. The ad-view methods use this check to decide whether to ask the
        // provider for a value.
        boolean isSuccess = status.equals(MetricsConstants.Status.SUCCESS);
        return isSuccess;
    }

    private String getStatusName(MetricsConstants.Status status) {
        // FAILED and any constant not listed both map to "failed".
        switch (status) {
            case ATTEMPT:
                return "attempt";
            case SUCCESS:
                return "success";
            case FAILED:
            default:
                return "failed";
        }
    }

    //Helper Function
    private void addGameModeMetrics(List<Pair<String, Object>> metricsData) {
        // The game mode is the current mode's enum name from settings at call time.
        Pair<String, Object> gamePlayModePair = new Pair<String, Object>("game_mode", SettingManager.getInstance().getCurrentGamePlayMode().name());
        metricsData.add(gamePlayModePair);
    }

    private void addCustomizationMetrics(List<Pair<String, Object>> metricsData) {
        Pair<String, Object> customizeCardFrontPair = new Pair<String, Object>("card_face", CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationCardFrontIndex()));
        Pair<String, Object> customizeCardBackPair = new Pair<String, Object>("card_back", CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationCardBackIndex()));
        Pair<String, Object> customizeBackgroundPair = new Pair<String, Object>("background", CustomizationManager.getCustomName(SettingManager.getInstance().getCustomizationTableIndex()));
        // profile is the drawable name of the current player icon. The other three pairs resolve
        // customization indices to names through CustomizationManager.
        Pair<String, Object> profilePair = new Pair<String, Object>("profile", SettingManager.getInstance().getCurrentPlayerIconData().getDrawableName());

        metricsData.add(customizeCardFrontPair);
        metricsData.add(customizeCardBackPair);
        metricsData.add(customizeBackgroundPair);
        metricsData.add(profilePair);
    }

    private void addGameSeedMetrics(List<Pair<String, Object>> metricsData) {
        // Reads through the current handler's game table, so a current game handler must exist
        // when any event using this helper is logged.
        long gameSeed = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().getCurrentSeed();
        metricsData.add(new Pair<String, Object>("game_seed", gameSeed));
    }

    private void addUserStatsMetrics(List<Pair<String, Object>> metricsData) {
        UserDataManager userDataManager = UserDataManager.getInstance();
        // Lifetime totals from UserDataManager: games played, won and lost, plus revive popups
        // shown, accepted and failed.
        metricsData.add(new Pair<String, Object>("total_games_played", userDataManager.getTotalGame()));
        metricsData.add(new Pair<String, Object>("games_won", userDataManager.getWinGame()));
        metricsData.add(new Pair<String, Object>("games_lost", userDataManager.getLoseGame()));

        metricsData.add(new Pair<String, Object>("revives_shown", userDataManager.getReviveShow()));
        metricsData.add(new Pair<String, Object>("revives_accepted", userDataManager.getReviveAccept()));
        metricsData.add(new Pair<String, Object>("revives_failed", userDataManager.getReviveFail()));
    }

    private String getGaldeliaInstallationId() {
        // Goes through getGaldeliaAnalyticsNetwork, so the result depends on init having built the
        // network.
        return this.getGaldeliaAnalyticsNetwork().getGaldeliaAnalyticsInstallationId();
    }

    private void logCustomizeEvent(String customizeType, String selection) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("type", customizeType));
        metricsData.add(new Pair<String, Object>("selection", selection));
        logEvent(metricsData,"Settings","CustomizeEvent");
    }

    private void logCustomizeComplete(String customizeType, String selection, MetricsConstants.Status status, String source) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("type", customizeType));
        metricsData.add(new Pair<String, Object>("selection", selection));
        // The status is written through getStatusName, so ATTEMPT would appear as "attempt".
        // exitCustomizeView only ever passes SUCCESS or FAILED.
        metricsData.add(new Pair<String, Object>("state", getStatusName(status)));
        metricsData.add(new Pair<String, Object>("source", source));
        logEvent(metricsData,"Settings","CustomizeComplete");
    }

    private boolean isSandbox() {
        return AppInfo.debuggable();
    }

    /**
     * The map holds only String values; logTransactionToGaldelia relies on that when it adds more
     * string entries to it.
     */
    private HashMap buildPurchaseParameters(Product product) {
        HashMap<String,String> purchaseParameters = new HashMap<String, String>();
        purchaseParameters.put("product_id", product.getProductId());
        purchaseParameters.put("currency", "USD");
        purchaseParameters.put("quantity", "1");
        double dollarPrice = product.getDollarPrice();
        // Subtracting 30 percent leaves 70 percent of the dollar price. The "#.##" pattern with US
        // symbols keeps at most two decimals and drops trailing zeros. For example, 10.00 gives
        // 7.0, written "7", and 4.99 gives 3.493, written "3.49".
        double grossProfit = dollarPrice - 0.3 * dollarPrice;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);

        DecimalFormat format = new DecimalFormat("#.##", symbols);
        String grossProfitString = format.format(grossProfit);
        purchaseParameters.put("unit_price", grossProfitString);
        return purchaseParameters;
    }

    private void logGaldeliaUaEvent(String eventName) {
        KaEvent kaEvent = new KaEvent();
        kaEvent.evntName = eventName;
        // UA events carry only a name and an empty metrics map.
        kaEvent.setMetricsData(new HashMap<>());
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_GALDELIA);
    }

    private void logFirebaseUaEvent(String eventName) {
        KaEvent kaEvent = new KaEvent();
        kaEvent.evntName = eventName;
        kaEvent.setMetricsData(new HashMap<>());
        logFirebaseEvent(kaEvent);
    }

    private void addCommonParameters(HashMap bundle) {
        // Recomputes flightNumber the same way updateFlightNumber does, but without the
        // Crashlytics key or debug log. Each event logged through here therefore refreshes the
        // shared field.
        if (debuggable) {
            flightNumber = "-1";
        } else {
            flightNumber = String.valueOf(ConfigManager.getInstance().getFlightNumber());
        }
        bundle.put("device", deviceModel);
        bundle.put("android", systemVersion);
        // The date and time are taken in GMT at the moment of the call. Keys put here replace any
        // same-named metric keys already in the map.
        bundle.put("startdate", getCurrentDate());
        bundle.put("starttime", getCurrentTime());
        bundle.put("uniqueid", uniqueId);
        bundle.put("version", buildVersion);
        bundle.put("flight_number", flightNumber);
    }

    private void logFirebaseEvent(KaEvent kaEvent) {
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE);
    }

    //endregion

    /**
     * Log banner ad viewed event
     * @param provider provider
     * @param unitLabel ad unit label(usually admob)
     * @param status Event status
     * @param eventLabel error string for event
     */
    public void logBannerAdViewed(SolriNoProvider provider,String unitLabel,MetricsConstants.Status status,String eventLabel) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        String source = BannerAdManager.getBannerAdManagerSource();
        // value stays 0 unless the status is SUCCESS, in which case it comes from the provider.
        double value = 0.0f;
        if (isSuccess(status)) {
            value = provider.eventValue();
        }
        metricsData.add(new Pair<String, Object>("network", unitLabel));
        metricsData.add(new Pair<String, Object>("source", source));
        metricsData.add(new Pair<String, Object>("state", getStatusName(status)));
        metricsData.add(new Pair<String, Object>("value", value));
        metricsData.add(new Pair<String, Object>("error_string", eventLabel));

        logEvent(metricsData,"Monetization","BannerAdViewed");
        // The same network, source, state and value are mirrored into a Crashlytics advertisement
        // record.
        CrashlyticsHelper.logAdvertisement(unitLabel, source, getStatusName(status), value);

        // Every status other than SUCCESS counts toward bannerFailCount, ATTEMPT included.
        if (status == MetricsConstants.Status.SUCCESS) {
            bannerSuccessCount += 1;
            bannerTotalValue += value;
        } else {
            bannerFailCount += 1;
        }
    }

    /**
     * Log banner ad view no fill event
     * @param trigger String label for event
     */
    public void logBannerAdNoFill(String trigger) {
        // A no-fill is logged only when its enableFeatures flag is on and the network is
        // reachable, so no-fills while offline are not reported.
        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "logNoWaterfallFillBanner", "value") && NetworkAvailabilityHelper.isNetworkAvailable()) {
            List<Pair<String, Object>> metricsData = new Vector<>();
            metricsData.add(new Pair<String, Object>("type", "banner"));
            metricsData.add(new Pair<String, Object>("trigger", trigger));
            logEvent(metricsData,"Monetization","NoWaterfallFill");
        }
    }

    /**
     * Log Ltv version of a banner ad view event
     */
    public void logLtvAdBannerBatched() {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("ad_count", bannerSuccessCount));
        metricsData.add(new Pair<String, Object>("fail_count", bannerFailCount));
        // The summed value is multiplied by 1000 before sending. For example, three successes
        // worth 0.002 each give about 6.0. The 1000.0f float literal is widened to double.
        double value = bannerTotalValue * 1000.0f;
        metricsData.add(new Pair<String, Object>("total_value", value));

        logEvent(metricsData,"Monetization","LTV_Ad_Banner_Batched");

        // The counters are reset only after the event is sent, so each batch covers the views
        // since the previous batch.
        bannerSuccessCount = 0;
        bannerFailCount = 0;
        bannerTotalValue = 0.0f;
    }

    /**
     * Log interstitial ad view event
     * @param provider provider
     * @param eventData event data
     * @param state status
     * @param errorString error string
     * @param source ad source
     */
    public void logInterstitialAdViewed(SolriNoProvider provider,HashMap<String, Object> eventData,MetricsConstants.Status state,String errorString, String source) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        String unitLabel = "";
        // network is included only when eventData has ad_mediation_network. Otherwise unitLabel
        // stays "" in the Crashlytics record.
        if (eventData.containsKey("ad_mediation_network")) {
            Object mediationNetwork = eventData.get("ad_mediation_network");
            unitLabel = mediationNetwork.toString();
            metricsData.add(new Pair<String, Object>("network", unitLabel));
        }
        double value = 0.0f;
        if (isSuccess(state)) {
            value = provider.eventValue();
        }
        metricsData.add(new Pair<String, Object>("source", source));
        metricsData.add(new Pair<String, Object>("state", getStatusName(state)));
        metricsData.add(new Pair<String, Object>("value", value));
        // daily_puzzle reflects whether an ad is being shown during the challenge, not
        // isDuringDailyChallenge.
        boolean isDuringDailyChallenge = DailyChallengeManager.getInstance().isShowingAdDuringChallenge();
        metricsData.add(new Pair<String, Object>("daily_puzzle", isDuringDailyChallenge));
        metricsData.add(new Pair<String, Object>("error_string", errorString));

        logEvent(metricsData,"Monetization","InterstitialAdViewed");
        CrashlyticsHelper.logAdvertisement(unitLabel, source, getStatusName(state), value);
    }

    /**
     * Log interstitial no fill event
     * @param trigger String label for event
     */
    public void logInterstitialAdNoFill(String trigger) {
        // Same gating as the banner no-fill, using the interstitial flag.
        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "logNoWaterfallFillInterstitial", "value") && NetworkAvailabilityHelper.isNetworkAvailable()) {
            List<Pair<String, Object>> metricsData = new Vector<>();
            metricsData.add(new Pair<String, Object>("type", "interstitial"));
            metricsData.add(new Pair<String, Object>("trigger", trigger));
            logEvent(metricsData,"Monetization","NoWaterfallFill");
        }
    }

    /**
     * Log ad mediation initialization event
     * @param mediation mediation name
     * @param success is the initialization successful
     * @param allSdkInit are all sdks initialized
     * @param errorMessage error message
     * @param errorCode error code
     * @param isReinit is it a re-initialization
     * @param timeSec initialization time in seconds
     * @param adaptersReady number of ready adapters
     * @param failedAdapter failed adapters
     * @param initializationState initialization state
     * @param description description
     * @param adapterLatency adapter latency
     */
    public void logLTVAdInit(@NonNull String mediation, boolean success, boolean allSdkInit, @Nullable String errorMessage,
                             int errorCode, boolean isReinit, float timeSec, int adaptersReady, String failedAdapter,
                             String initializationState, String description, String adapterLatency) {
        CrashlyticsHelper.log("LTV_Ad_Init");
        // Sent to Phoenix only, and not through logEvent, so no common parameters are added.
        // errorMessage may be null and is put into the map as is.
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("mediation", mediation);
        dict.put("success", success);
        dict.put("all_sdk_init", allSdkInit);
        dict.put("is_reinit", isReinit);
        dict.put("error_code", errorCode);
        dict.put("error_message", errorMessage);
        dict.put("time_sec", timeSec);
        dict.put("number_of_adapters_ready", adaptersReady);
        dict.put("adapter_latency", adapterLatency);
        dict.put("failed_adapter", failedAdapter);
        dict.put("initialization_state", initializationState);
        dict.put("description", description);
        KaEvent kaEvent = new KaEvent();
        kaEvent.evntName = "LTV_Ad_Init";
        kaEvent.setMetricsData(dict);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX);
        Log.i("LogLTV", "logLTVAdInit() - param: " + dict);
    }

    /**
     * Send a JSON formatted UA event based on the feature
     * The KaAnalyticsNetworkType list will determine which
     * networks' analytics events are allowed to be logged
     *
     * @param eventName string for Analytics.
     * @param networkType Type for UA network
     */
    public void logUAEvent(String eventName, KaAnalyticsNetworkType networkType) {
        // Unlike logUaEvent, this method has no consent check and sets no metrics data. A null
        // network type means nothing is sent.
        if (networkType == null) return;

        KaEvent event = new KaEvent();
        event.evntName = eventName;
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event, networkType);
    }

    /**
     * Log rewarded video ad view event
     * @param provider provider
     * @param eventData event data
     * @param state status
     * @param errorString error string
     * @param source ad source
     */
    public void logRvAdViewed(SolriNoProvider provider, HashMap<String, Object> eventData, MetricsConstants.Status state, String errorString, String source) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        String unitLabel = "";
        // Same shape as logInterstitialAdViewed, except for the RV_Ad_Viewed label.
        if (eventData.containsKey("ad_mediation_network")) {
            Object mediatedNetwork = eventData.get("ad_mediation_network");
            unitLabel = mediatedNetwork.toString();
            metricsData.add(new Pair<String, Object>("network", unitLabel));
        }
        double value = 0.0f;
        if (isSuccess(state)) {
            value = provider.eventValue();
        }
        metricsData.add(new Pair<String, Object>("source", source));
        metricsData.add(new Pair<String, Object>("state", getStatusName(state)));
        metricsData.add(new Pair<String, Object>("value", value));
        boolean isDuringDailyChallenge = DailyChallengeManager.getInstance().isShowingAdDuringChallenge();
        metricsData.add(new Pair<String, Object>("daily_puzzle", isDuringDailyChallenge));
        metricsData.add(new Pair<String, Object>("error_string", errorString));

        logEvent(metricsData,"Monetization","RV_Ad_Viewed");
        CrashlyticsHelper.logAdvertisement(unitLabel, source, getStatusName(state), value);
    }

    /**
     * Log rewarded video ad no fill event
     * @param trigger String label for event
     */
    public void logRvAdNoFill(String trigger) {
        // Same gating as the other no-fill events, using the RV flag.
        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "logNoWaterfallFillRV", "value") && NetworkAvailabilityHelper.isNetworkAvailable()) {
            List<Pair<String, Object>> metricsData = new Vector<>();
            metricsData.add(new Pair<String, Object>("type", "rv"));
            metricsData.add(new Pair<String, Object>("trigger", trigger));
            logEvent(metricsData,"Monetization","NoWaterfallFill");
        }
    }

    /**
     * Send firebase analytics
     * @param ad ad
     */
    public void logFirebaseAdRevenue(MaxAd ad) {
        // Revenue is a double turned into a string, and the format comes from its label. The
        // platform is fixed to appLovin, and the common parameters are added first.
        double revenue = ad.getRevenue();
        HashMap bundle = new HashMap();
        addCommonParameters(bundle);
        bundle.put("ad_platform", "appLovin");
        bundle.put("ad_source", ad.getNetworkName());
        bundle.put("ad_format", ad.getFormat().getLabel());
        bundle.put("ad_unit_name", ad.getAdUnitId());
        bundle.put("value", String.valueOf(revenue));
        bundle.put("currency", "USD");
        {
            KaEvent kaEvent = new KaEvent();
            kaEvent.evntName = "ad_impression";
            kaEvent.category = "Monetization";
            kaEvent.setMetricsData(bundle);
            logFirebaseEvent(kaEvent);
        }
    }

    /**
     * Log transaction event to galdelia
     * @param purchaseData string data
     * @param signature signature
     */
    public void logTransactionToGaldelia(String purchaseData, String signature) {
        // Sent only when Galdelia logging is on and the build is production.
        if (StoreManagerConfig.logToGaldelia() && StoreManagerConfig.isProduction()) {
            try {
                // productId is read from the purchase JSON. Malformed JSON or a missing key lands
                // in the catch, and nothing is sent.
                JSONObject data = new JSONObject(purchaseData);
                String sku = data.getString("productId");
                Product product = null;
                List<Product> products = StoreManager.getInstance().getProducts();
                if (products != null) {
                    // Linear search by product id, where the first match wins. If there is no
                    // product list or no match, nothing is sent.
                    for (Product product1 : products) {
                        if (sku.equals(product1.getProductId())) {
                            product = product1;
                            break;
                        }
                    }

                    if (product != null) {
                        KaEvent kaEvent = new KaEvent();
                        kaEvent.evntName = "purchase_success";
                        kaEvent.category = "Monetization";
                        // The string-only purchase map gets the raw purchase data and signature
                        // added before it goes to Galdelia.
                        HashMap<String,String> dict = buildPurchaseParameters(product);
                        dict.put("purchase_data", purchaseData);
                        dict.put("data_signature", signature);
                        kaEvent.setMetricsData(dict);
                        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_GALDELIA);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Log cmp popup choice
     * @param eventName event id
     * @param value event choice name
     * @param consent consent value
     */
    public void logInteractWithCMPPopup(String eventName, String value, String consent){

        // Sent to Phoenix and Firebase only, with the consent string under consents, and echoed to
        // the error log.
        CrashlyticsHelper.log("Interact_With_Popup: " + eventName + "-" + value);
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("choice", value);
        dict.put("popup_id", eventName);
        dict.put("consents", consent);
        {
            KaEvent kaEvent = new KaEvent();
            kaEvent.evntName = "Interact_With_Popup";
            kaEvent.setMetricsData(dict);
            Log.e("INIT-SEQUENCE","Log interact CMP:" + dict);
            KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_AND_FIREBASE);
        }
    }

    /**
     * Log interact with popup event
     * @param eventName event id
     * @param state state
     * @param choice choice name
     * @param rewardValue reward value
     */
    public void logInteractWithPopup(String eventName, String state, String choice, String rewardValue) {

        CrashlyticsHelper.log("Interact_With_Popup: " + eventName + "-" + state + "-" + choice);
        String reward = "";
        // An empty rewardValue is sent as "0". Any other text, such as "50", is passed through
        // unchanged.
        if (rewardValue.isEmpty()) {
            reward = Integer.toString(0);
        } else {
            reward = rewardValue;
        }
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("choice", choice);
        dict.put("popup_id", eventName);
        dict.put("state", state);
        dict.put("rewardValue", reward);

        // getFlightNumber refreshes the field and the Crashlytics Flight key before returning, so
        // this event uses the flight number from the current config.
        dict.put("flight", getFlightNumber());
        dict.put("levelID", String.valueOf(UserDataManager.getInstance().getLevel()));

        {
            KaEvent kaEvent = new KaEvent();
            kaEvent.evntName = "Interact_With_Popup";
            kaEvent.setMetricsData(dict);
            KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_AND_FIREBASE);
        }
    }

    /**
     * Log start end general event
     * @param category event category
     * @param eventName event name
     * @param isStart whether it is the start (true) or the end (false)
     * @param loadingTime Long to know loading time
     */
    public void logStartEndGeneralEvent(String category, String eventName, boolean isStart, long loadingTime) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        // type is "start" when isStart is true and "end" otherwise. loading_time is passed through
        // as given.
        metricsData.add(new Pair<String, Object>("type", isStart ? "start" : "end"));
        metricsData.add(new Pair<String, Object>("loading_time", loadingTime));
        logEvent(metricsData, category, eventName);
    }

    /**
     * Log event SpecialEvent
     * @param eventId String to know the event
     * @param step String event step
     * @param state String event state
     * @param totalGameCount int totalGameCount
     * @param totalScoreCount int totalScoreCount
     * @param eventDurationDay float eventDurationDay
     */
    public void logSpecialEvent(String eventId, String step, String state, int totalGameCount, int totalScoreCount, float eventDurationDay) {
        List<Pair<String, Object>> metricsData = new Vector<>();
        metricsData.add(new Pair<String, Object>("event_name", eventId));
        metricsData.add(new Pair<String, Object>("step", step));
        metricsData.add(new Pair<String, Object>("state", state));
        metricsData.add(new Pair<String, Object>("totalGameCount", totalGameCount));
        metricsData.add(new Pair<String, Object>("totalScoreCount", totalScoreCount));
        metricsData.add(new Pair<String, Object>("time_days", eventDurationDay));
        logEvent(metricsData, "Game", "Live_Event_Step");
    }

    /**
     * Log an event to session logs, Phoenix and Firebase
     * @param metricsData metrics data holding all metrics event data
     * @param category category
     * @param eventLabel event label
     */
    private void logEvent(List<Pair<String, Object>> metricsData, String category, String eventLabel) {
        // Every event built from metric pairs ends here. It leaves a debug log line and a
        // Crashlytics breadcrumb, and then makes two sends.
        Log.d("analytics", eventLabel);
        CrashlyticsHelper.log(eventLabel);
        HashMap<String, Object> pureParam = new HashMap<>();
        HashMap<String, Object> param = new HashMap<>();

        for (Pair<String, Object> metric : metricsData) {
            // Null keys and values get placeholder text, and every value becomes a string through
            // String.valueOf. A later pair with the same key replaces an earlier one. For example,
            // a pair with a null key and value 3 is stored as "unassigned parameter" with "3".
            String key = metric.first != null ? metric.first : "unassigned parameter";
            Object value = metric.second != null ? metric.second : "unassigned value";
            pureParam.put(key, String.valueOf(value));
            param.put(key, value);
        }

        // The Phoenix/Firebase copy is taken before common parameters are added, so it holds only
        // the event's metrics plus flight_number. flight_number is the value flightNumber holds
        // before addCommonParameters below reads it again.
        HashMap<String, Object> paramWithFlightNumber = new HashMap<String, Object>(pureParam);
        paramWithFlightNumber.put("flight_number", flightNumber);

        addCommonParameters(pureParam);

        {
            KaEvent kaEvent = new KaEvent();
            kaEvent.evntName = eventLabel;
            kaEvent.category = category;
            kaEvent.setMetricsData(pureParam);
            // Session logs get the metrics plus the device parameters under the given category.
            // The Phoenix/Firebase event has no category set.
            KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);
        }


        KaEvent phoenixEvent = new KaEvent();
        phoenixEvent.evntName = eventLabel;
        phoenixEvent.setMetricsData(paramWithFlightNumber);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(phoenixEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_AND_FIREBASE);

        // The last step records this label as RecordManager's current event name.
        RecordManager.getInstance().setCurrentEventName(eventLabel);
    }

    private String getFlightNumber() {
        // Refreshes first, so the returned value and the Crashlytics key match the config at call
        // time.
        updateFlightNumber();
        return flightNumber;
    }

    private void updateFlightNumber() {
        // Debuggable builds always report "-1". The debug log prints the config's number even
        // then, while the Crashlytics Flight key mirrors the field.
        if (debuggable) {
            flightNumber = "-1";
        } else {
            flightNumber = String.valueOf(ConfigManager.getInstance().getFlightNumber());
        }
        Log.d("Flight", String.valueOf(ConfigManager.getInstance().getFlightNumber()));
        CrashlyticsHelper.setCustomKey2("Flight", flightNumber);
    }

    private static synchronized void createInstance() {
        // The check inside the synchronized method means that two threads which both saw null in
        // getInstance construct only one manager. ManagerInstantiateRecorder brackets the
        // construction.
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("AnalyticsManager");

            instance = new AnalyticsManager();

            ManagerInstantiateRecorder.finishInitialization("AnalyticsManager");
        }
    }

    public static AnalyticsManager getInstance() {
        // After the first creation, this unlocked check returns without entering the synchronized
        // method.
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    private void logGameCompleteUaEvents() {
        KaUserConsentManager userConsentManager = KaUserConsentManager.getSharedInstance();
        // No consent means no milestone events at all, including tutorial_complete.
        if(!userConsentManager.getUserConsent()) return;

        int gameCount = UserDataManager.getInstance().getTotalGame();

        // tutorial_complete is sent only when the lifetime total is exactly 1, and it goes through
        // logUaEvent, which checks consent again.
        if(gameCount == 1) {
            logUaEvent("tutorial_complete");
        }

        // Example: with max 50 and interval 10, a total of 30 sends both events, and a total of 35
        // or 60 sends nothing. intervalConfig is used as the divisor, so it must be nonzero.
        int countConfig = ConfigManager.getInstance().getIntConfig("GameConfig","uaGameCompleteEventMax","value");
        int intervalConfig = ConfigManager.getInstance().getIntConfig("GameConfig","uaGameCompleteEventInterval","value");

        // The fixed totals 110, 320 and 750 send milestones whatever the config limits are.
        if( (gameCount <= countConfig && gameCount % intervalConfig == 0) ||
                gameCount == 110 || gameCount == 320 || gameCount == 750){
            // The two networks get different names for the same milestone: a total of 30 gives "30
            // Game Complete" for Galdelia and "game_complete_30" for Firebase.
            logGaldeliaUaEvent(String.format(Locale.ENGLISH, "%d Game Complete", gameCount));
            logFirebaseUaEvent(String.format(Locale.ENGLISH, "game_complete_%d" , gameCount));
        }
    }

    @Override
    public void updateFirebaseMetadata() {

    }

    public void updateAllAnalyticsMetaData() {
        try {
            // Any exception from the dimension refresh is ignored. This is the one-argument
            // overload, whereas setupAnalyticsNetworks calls the form that also passes true.
            PhoenixDimensionManager.updateDimension(Application.getInstance());
        } catch (Exception e) {
        }

    }

}
