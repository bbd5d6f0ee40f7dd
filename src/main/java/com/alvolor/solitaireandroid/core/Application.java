/*
 * Application subclass that bootstraps the app process and tracks its lifecycle. onCreate records
 * a timestamp and publishes the singleton. It then runs an upgrade check and, in a fixed order,
 * initializeServices, initializeSdks, server authentication of the device id and several manager
 * setups. onPause and onResume share the pausedInBackground flag, so only a resume that follows a
 * pause is counted and logged as a return from multitasking, with a per-day counter kept in
 * UserDefaults. onConfigurationChanged compares against the stored orientation to log rotations
 * and clears cached resources that depend on orientation.
 */
package com.alvolor.solitaireandroid.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication.AuthenticationUDID;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.core.SmurfApplication;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.crashlogger.KaCrashLogger;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.KaObjectSerializer;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.consent.ConsentManagerWrapper;
import com.alvolor.solitaireandroid.events.AppEnteredBackgroundEvent;
import com.alvolor.solitaireandroid.events.AppEnteredForegroundEvent;
import com.alvolor.solitaireandroid.events.AppEnteredResumeEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.helpers.DeviceInfoHelper;
import com.alvolor.solitaireandroid.store.IAPHistory;
import com.alvolor.solitaireandroid.store.StoreManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TimeManager;
import com.alvolor.solitaireandroid.system.UpdatePopupManager;
import com.alvolor.solitaireandroid.system.Upgrade.UpgradeHandler;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.GeoManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.config.requestLimit.SolitaireRequestLimitConfig;
import com.alvolor.solitaireandroid.system.config.requestLimit.SolitaireRequestLimiter;
import com.alvolor.solitaireandroid.tools.ANRManager;
import com.alvolor.solitaireandroid.tools.AdvertisingIdHelper;
import com.alvolor.solitaireandroid.tools.DeviceSegmentationHelper;
import com.alvolor.solitaireandroid.tools.VersionMismatchChecker;

public class Application extends SmurfApplication
{
    /**
     * Used as the authentication app name, the password prefix, the SharedPreferences file name in
     * GameManager and the package whose launch intent NotificationBroadcastReceiver opens.
     */
    public static final String APP_NAME = "com.alvolor.solitaireandroid";

	/**
	 * Set at the start of onCreate; GameManager.logLaunch subtracts it from the current time to
	 * get the launch duration.
	 */
	private long onCreateTimestamp;

	/**
	 * Assigned in onCreate before any initialization step, because initializeServices and later
	 * steps reach the app through getInstance(); it is null until onCreate runs.
	 */
	private static Application instance;

	/**
	 * Set by onPause and cleared by the next onResume, so the first resume after process start is
	 * not treated as a multitask return.
	 */
	private boolean pausedInBackground;
    /**
     * Starts true and is only read and written through the accessors below.
     */
    private boolean needLoadingScreen = true;

	/**
	 * Last known Configuration orientation. It is set from resources at the end of onCreate and
	 * after every configuration change, and compared with the new value to detect a rotation.
	 */
	int orientation;

    /**
     * Sends the Android id and a password derived from it to the server. On success the callback
     * stores the returned auth token and user id on the local player. Only when no local save
     * exists does it then start a cloud load, so that load always runs after the token is stored.
     * On error the callback only logs the message.
     */
    private void authenticateUdid() {
        AuthenticationUDID authenticationRequest = new AuthenticationUDID();
        authenticationRequest.udid = Udid.getAndroidId();
        authenticationRequest.password = getAuthenticationPassword();
        authenticationRequest.setAppName(APP_NAME);

        authenticationRequest.authenticate((serverAuthentication, kaPlatformUser, kaServerError) -> {
            if (kaServerError == null) {
                KaPlatformUser.getLocalPlayer().authToken = kaPlatformUser.authToken;
                Log.d("KaAuth", "authenticated");

                KaPlatformUser.getLocalPlayer().kaUserId = kaPlatformUser.kaUserId;
                Log.d("kaUserId", KaPlatformUser.getLocalPlayer().kaUserId);

                if(!SaveDataManager.getInstance().hasLastSaveData()){
                    SaveDataManager.getInstance().loadFromCloud();
                }

            } else {
                Log.d("KaAuth", kaServerError.getErrorMessage());
            }
        });
    }

    /**
     * True only when the GameConfig entry defaultEUConsent holds exactly 1; any other value gives
     * false.
     */
    private boolean isEuConsentDefault(){
        return ConfigManager.getInstance().getIntConfig("GameConfig", "defaultEUConsent", "value") == 1;
    }

    private String getEuGeoList(){
        return ConfigManager.getInstance().getStringConfig("GameConfig", "listOfEUGeos", "value");
    }

    /**
     * The password is APP_NAME followed directly by the Android id, the same id that
     * authenticateUdid sends as udid, so it needs no stored state.
     */
    public static String getAuthenticationPassword() {
        return APP_NAME + Udid.getAndroidId();
    }

    public static Application getInstance(){
        return instance;
    }

    /**
     * Requests the messaging token asynchronously. On success the token is handed to Helpchatter;
     * on failure the exception is only logged and Helpchatter is not called.
     */
    private void fetchFirebaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        String token = "";
                        if (!task.isSuccessful()) {
                            com.alvolor.sharedlibs.utils.Log.w("Application", "Fetching FCM registration token failed", task.getException());
                        }else{
                            token = task.getResult();
                            Helpchatter.setFirebaseToken(token);
                        }
                    }
                });

    }

    /**
     * MultiDex.install runs after super.attachBaseContext because it needs the attached base
     * context, and it must happen before code in secondary dex files is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Skips the country-code request entirely once the user has opted out in GeoManager.
     */
    void fetchGeoCountryCode(){
        if(GeoManager.getInstance().isAlreadyOptOut())
            return;
        GeoManager.getInstance().fetchCountryCode(this);
    }

    /**
     * Order matters here: DeviceSegmentationWrapper is initialized before it is asked whether
     * FIREBASE is disabled for this device, and DeviceInfoHelper receives getInstance(), which
     * onCreate has already set.
     */
    void initializeServices()
    {
        fetchGeoCountryCode();
        DeviceSegmentationWrapper.initialize(this, DeviceSegmentationHelper.getDevSegConfig(), DeviceSegmentationHelper.getDevSegProfiles());
        GoogleManagerV2.onApplicationOnCreate(this);
        // Auto-init is enabled regardless of device segmentation; only the explicit token fetch
        // below is gated.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        if(!DeviceSegmentationWrapper.isFeatureDisabledForDevice("FIREBASE")){
            fetchFirebaseToken();
        }
        // device info helper
        DeviceInfoHelper.initializeStatic(Application.getInstance());
        // load advertising id after device segmentation
        AdvertisingIdHelper.setAdvertisingId(this);
    }

    /**
     * Runs after initializeServices in onCreate, so DeviceInfoHelper has been initialized before
     * its RAM value is passed to the request limiter. Each logger gets its context, package,
     * version and serializer before sendQueuedLogs sends the logs stored earlier.
     */
    void initializeSdks()
    {
        SolitaireRequestLimitConfig requestConfig = new SolitaireRequestLimitConfig();
        SolitaireRequestLimiter.getInstance().init(requestConfig, DeviceInfoHelper.getDeviceRAM());
        // error log
        KaErrorLog.getSharedInstance().setContext(this);
        KaErrorLog.getSharedInstance().setAppPackageName(AppInfo.getPackageName());
        KaErrorLog.getSharedInstance().setAppVersionName(AppInfo.getBuildVersion());
        KaErrorLog.getSharedInstance().setSerializer(KaObjectSerializer.getSharedInstance());
        KaErrorLog.getSharedInstance().sendQueuedLogs();

        // crash log
        KaCrashLogger.getSharedInstance().setContext(this);
        KaCrashLogger.getSharedInstance().setAppPackageName(AppInfo.getPackageName());
        KaCrashLogger.getSharedInstance().setAppVersionName(AppInfo.getBuildVersion());
        KaCrashLogger.getSharedInstance().setDeviceId(EagerPlayerSettings.getUniqueDeviceIdentifier());
        KaCrashLogger.getSharedInstance().setSerializer(KaObjectSerializer.getSharedInstance());
        KaCrashLogger.getSharedInstance().sendQueuedLogs();

        // kaConsentLibrary
        KaUserConsentManager.init(isEuConsentDefault(), getEuGeoList(), null);

        // cmp config
        ConfigManager.getInstance().initializeCMPConfig();
        // initializeCMPConfig runs first so that getCmpConfig returns the initialized config
        // passed to the consent wrapper.
        ConsentManagerWrapper.setConfig(ConfigManager.getInstance().getCmpConfig());

    }

	public long getOnCreateTimestamp(){
		return onCreateTimestamp;
	}

    public boolean isNeedLoadingScreen() {
        return needLoadingScreen;
    }

    /**
     * Unmutes the sound that onPause muted and notifies listeners of the resume.
     */
    @Override
	protected void onAppResume()
	{
		super.onAppResume();
		SoundManager.setMuteByAppPause(false);
		EagerEventDispatcher.dispatch(new AppEnteredResumeEvent(null, ""));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// A rotation is logged only when the orientation option is Auto and the new value differs
		// from the stored one. Any value other than portrait, including undefined, is logged as
		// Landscape.
		if (SettingManager.getInstance().getOrientationOption() == SettingManager.OrientationOption.Auto)
		{
			if (orientation != newConfig.orientation)
			{
				// log orientation changes caused by device rotation
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
					AnalyticsManager.getInstance().logOrientationChange(SettingManager.OrientationOption.Portrait.name(), "device_rotation");
				else
					AnalyticsManager.getInstance().logOrientationChange(SettingManager.OrientationOption.Landscape.name(), "device_rotation");
			}
		}
		// Updated even when the option is not Auto, so a later switch to Auto compares against the
		// current orientation. The resource cache below is cleared on every configuration change,
		// not only on rotations.
		orientation = newConfig.orientation;

		// Clear resources
		ResourceManager.getInstance().clearCache(ResourceManager.Category.ClearOnOrientationChange);
	}

	/**
	 * Steps run in a fixed order. The timestamp and instance are set before anything that may call
	 * getInstance, and services are initialized before SDKs. The orientation is read last so the
	 * first onConfigurationChanged has a baseline.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		onCreateTimestamp = System.currentTimeMillis();

		instance = this;

        Log.d("Application","onCreate");

        // upgrade handler
        UpgradeHandler upgradeHandler = new UpgradeHandler();
        upgradeHandler.checkUpgrade();

        // Install ANR watcher
        ANRManager.initialize(this);

        // initialize services
        initializeServices();

        //initialize sdks
        initializeSdks();

        // AuthenticationUdid request to get KaPlatformUser info
        authenticateUdid();

        // version mismatch check
        VersionMismatchChecker.init();

        // update popup manager
        UpdatePopupManager.getInstance().setContext(Application.getInstance());

        // IAP history
        IAPHistory.getInstance().initialize();

        // initialize StoreManager
        StoreManager.getInstance().initialize(this);

        orientation = getResources().getConfiguration().orientation;
	}

	/**
	 * Mutes sound and sets pausedInBackground so the next onResume counts a multitask return. It
	 * also updates the multitask start date and logs exit and batched banner analytics before
	 * broadcasting the background event.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		SoundManager.setMuteByAppPause(true);
		pausedInBackground = true;

        // Update multi task start date
        DeviceSegmentationWrapper.updateMultiTaskStartDate();

		// log app exit and batched banner ltv
		AnalyticsManager.getInstance().logAppExit();
		AnalyticsManager.getInstance().logLtvAdBannerBatched();

		// Broadcast app went to background event
		EagerEventDispatcher.dispatch(new AppEnteredBackgroundEvent());
	}

	/**
	 * Only a resume preceded by onPause runs the multitask block; the foreground event is
	 * dispatched on every resume.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

        // The logged launch time is measured from here, so it covers only the bookkeeping done in
        // this method.
        long launchStartTime = System.currentTimeMillis();

		if (pausedInBackground)
		{
			// returning from multitask
			pausedInBackground = false;

            String data = "";
            // Integer division turns the wall-clock time into a whole day number, which is used to
            // reset the daily counter.
            long day = System.currentTimeMillis()/TimeManager.MILLSECOND_PRE_DAY;
            // Within one day, the first return stores the day and sets MultitaskOutTime to 0, the
            // second return sets it to 1, the third to 2 and the fourth to 3. A new day number
            // resets it to 0.
            if (UserDefaults.contains("ApplicationLaunchDay") && UserDefaults.getLong("ApplicationLaunchDay") == day) {
                int multiTaskOutTime = UserDefaults.getInt("MultitaskOutTime", 0);
                UserDefaults.putInt("MultitaskOutTime", multiTaskOutTime + 1);
            }else{
                UserDefaults.putLong("ApplicationLaunchDay", day);
                UserDefaults.putInt("MultitaskOutTime", 0);
            }
            UserDefaults.synchronize();

            // With the counter above, only the first three returns of each day (counter 0, 1 and
            // 2) are logged as multitask launches.
            if(UserDefaults.getInt("MultitaskOutTime") < 3){
                data = GamePlayUIHelper.getOrientationString(getResources().getConfiguration());

                // log multitask app launch
                AnalyticsManager.getInstance().logAppLaunch(MetricsConstants.LaunchType.MULTITASK, System.currentTimeMillis() - launchStartTime, data);
            }

            // Segmentation is updated on every multitask return, even when the launch is not
            // logged.
            DeviceSegmentationWrapper.updateOnMultiTask();
		}

		//broadcast app went to foreground event
		EagerEventDispatcher.dispatch(new AppEnteredForegroundEvent(null,""));
	}

	@Override
	protected void onResumeFromTrueBackground()
	{
		super.onResumeFromTrueBackground();
	}

    public void setNeedLoadingScreen(boolean needLoadingScreen) {
        this.needLoadingScreen = needLoadingScreen;
    }
}
