package com.alvolor.solitaireandroid.system.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaPhoenixAnalyticsNetwork;
import com.alvolor.sharedlibs.oldEvent.Event;
import com.alvolor.sharedlibs.oldEvent.EventCenter;
import com.alvolor.sharedlibs.oldEvent.EventListener;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.List;
import java.util.Vector;

/**
 * Holds four country lists read from GameConfig, each stored lowercase. It reacts to
 * "locationUpdated" by updating Phoenix logging and the "news" topic subscription.
 */
public class GeoManager implements EventListener {

    private List<String> logEventsGeos = new Vector<>();
    private List<String> pushNotifGeos = new Vector<>();
    private List<String> adsTier1Geos = new Vector<>();
    private List<String> adsTier2Geos = new Vector<>();
    private static GeoManager instance;

    public GeoManager() {
        // Registered in the constructor, so the first getInstance call is what starts listening
        // for location updates.
        EventCenter.defaultCenter().addListener("locationUpdated", this);
    	
    	// Get log events geos from config manager
        String keyLogEventsGEOs = ConfigManager.getInstance().getStringConfig("GameConfig", "keyLogEventsGEOs", "value");
        // An empty config value leaves the list empty. Entries are split on commas without
        // trimming, so any spaces stay part of the code.
        if (keyLogEventsGEOs.length() > 0) {
            String[] geoList = keyLogEventsGEOs.split(",");
            for (String geo : geoList) {
                // Stored lowercase because lookups lowercase the current country code before
                // comparing.
                logEventsGeos.add(geo.toLowerCase());
            }
        }
        
        //get push notif geos from config manager
        String keyPushNotifGEOs = ConfigManager.getInstance().getStringConfig("GameConfig", "keyPushNotifGEOs", "value");
        if (keyPushNotifGEOs.length() > 0) {
            String[] geoList = keyPushNotifGEOs.split(",");
            for (String geo : geoList) {
                pushNotifGeos.add(geo.toLowerCase());
            }
        }

        //get ads geos tier 1 from config manager
        String keyAdsGeosTier1 = ConfigManager.getInstance().getStringConfig("GameConfig", "adsGEOsTier1", "value");
        if (keyAdsGeosTier1.length() > 0) {
            String[] geoList = keyAdsGeosTier1.split(",");
            for (String geo : geoList) {
                adsTier1Geos.add(geo.toLowerCase());
            }
        }

        //get ads geos tier 2 from config manager
        String keyAdsGeosTier2 = ConfigManager.getInstance().getStringConfig("GameConfig", "adsGEOsTier2", "value");
        if (keyAdsGeosTier2.length() > 0) {
            String[] geoList = keyAdsGeosTier2.split(",");
            for (String geo : geoList) {
                adsTier2Geos.add(geo.toLowerCase());
            }
        }
    }

    /**
     * Enable logging events to Phoenix
     */
    private void enablePhoenixLogging() {
        try {
            if (shouldEnablePhoenix()) {
                // Only ever set to true here. A later location outside the list does not turn it
                // back off.
                KaPhoenixAnalyticsNetwork.isLogEventsOnKeyGeo = true;
                Log.d("PhoenixCloud", "Phoenix Logging Enabled");
                // Enabling Phoenix logging also clears the stored opt-out flag that
                // isAlreadyOptOut reads.
                UserDefaults.putBoolean("KEY_ALREADY_OPT_OUT", false);
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    /**
     * Private function to create instance if instance is null.
     */
    private static synchronized void createInstance() {
        // Re-checked under the class lock so concurrent first calls build only one instance.
        if (instance == null) {
            instance = new GeoManager();
        }
    }

    /**
     * Checks if Firebase push should run
     * Unregister from or register to firebase push notifications depending on shouldUseFirebasePush()
     */
    private void updateFirebasePushSubscription() {

        // With FIREBASE disabled the method neither subscribes nor unsubscribes, so the previous
        // topic state is left as it was.
        if (DeviceSegmentationWrapper.isFeatureDisabledForDevice("FIREBASE")) {
            return;
        }

        try {
            // The task result is only logged. A failed subscribe or unsubscribe is not retried
            // here.
            if (shouldUseFirebasePush()) {
                FirebaseMessaging.getInstance().subscribeToTopic("news")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = "news" + " subscribe success";
                                if (!task.isSuccessful()) {
                                    msg = "news" + " subscribe failed";
                                }
                                Log.d("GeoManager", msg);
                            }
                        });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("news")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = "news" + " unsubscribe success";
                                if (!task.isSuccessful()) {
                                    msg = "news" + " unsubscribe failed";
                                }
                                Log.d("GeoManager", msg);
                            }
                        });
            }
        } catch (Exception ex) {
            CrashlyticsHelper.logException(ex);
        }
    }

    /**
     * Get the current instance of the class
     *
     * @return instance of class
     */
    public static GeoManager getInstance() {
        // Unlocked fast path. createInstance repeats the null check under the lock.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Fetches country code
     */
    public void fetchCountryCode(Context applicationContext) {
        KaLocationManager.getInstance().fetchCountryCode(applicationContext,"","");
    }

    /**
     * Gets the current ads tier
     *
     * @return Ads tier based on the current country code
     */
    public int getAdsTier() {
        //default to tier 1 if both tier 1 and tier 2 geos are empty
        if (adsTier1Geos.size() == 0 && adsTier2Geos.size() == 0) {
            // Returns before reading the country code, so tier 1 applies everywhere when neither
            // list is configured.
            return 1;
        }

        String kaAdsCountryTier = KaLocationManager.getCountryCode().toLowerCase();

        // Tier 1 wins when a code is in both lists, and unlisted codes get tier 3. With tier 1
        // "us,ca" and tier 2 "br", the code "BR" gives 2 and "FR" gives 3.
        if (adsTier1Geos.contains(kaAdsCountryTier)) {
            return 1;
        } else if (adsTier2Geos.contains(kaAdsCountryTier)) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Asynchronously fetches the current FCM registration token.
     * The token itself is not used.
     */
    public void getPushToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try {
                                // The token is read and discarded. Exceptions from a failed task
                                // are swallowed.
                                String token = task.getResult();
                            } catch (Exception ex) {
                                // Failures while reading the token are ignored
                            }
                        }
                    });
        } catch (IllegalStateException iEx) {
            iEx.printStackTrace();
        }
    }

    /**
     * Get a boolean value whether the player is already opted out
     *
     * @return true if already opted out, false otherwise
     */
    public boolean isAlreadyOptOut() {
        return UserDefaults.getBoolean("KEY_ALREADY_OPT_OUT", false);
    }

    @Override
    public void onEvent(Event event) {
        // Other event names are ignored.
        if (event.getName().equals("locationUpdated")) {
            enablePhoenixLogging();
            updateFirebasePushSubscription();
        }
    }

    /**
     * Check if events logging to Phoenix should be enabled depending on the user's current location
     * @return true if should be enabled, false otherwise
     */
    public boolean shouldEnablePhoenix() {
    	// Overwrites logic if we want enable Phoenix logging no matter the location.
        if (GlobalDebugVariables.forceEnablePhoenix) {
            // The debug flag bypasses the country check entirely.
            return true;
        }
        String keyLog = KaLocationManager.getCountryCode();
        // A null or empty country code disables Phoenix logging rather than matching anything.
        if (keyLog != null && !keyLog.isEmpty()) {
            return logEventsGeos.contains(keyLog.toLowerCase());
        }
        return false;
    }

    /**
     * Check if Firebase push should be used depending on the user's current location
     * @return true if should be used, false otherwise
     */
    public boolean shouldUseFirebasePush() {

    	String keyPush = KaLocationManager.getCountryCode();
    	// A null or empty country code means no push, which leads updateFirebasePushSubscription
    	// to unsubscribe.
    	if (keyPush != null && !keyPush.isEmpty()) {
            return pushNotifGeos.contains(keyPush.toLowerCase());
        }
        return false;
    }
}
