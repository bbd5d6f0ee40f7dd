/*
 * Configures the AdColony SDK once per process with a user ID, keep-screen-on and GDPR consent,
 * and lets the consent value be pushed again later. Zone IDs must be added with addAdColonyZoneID
 * before initializeAdColony, because they are passed only at configure time. setConsent does
 * nothing until initializeAdColony has run.
 */
package com.alvolor.solitaireandroid.system.ads;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;

import java.util.ArrayList;

public class AdColonyInitializeHelper {
    /**
     * Created lazily on first use, without synchronization.
     */
    private static AdColonyInitializeHelper instance;

    private boolean initialized;
    /**
     * Zone IDs added after initializeAdColony has run never reach the SDK.
     */
    private ArrayList<String> zoneIds = new ArrayList<>();

    private static AdColonyInitializeHelper getInstance() {
        if (instance == null) {
            instance = new AdColonyInitializeHelper();
        }
        return instance;
    }

    public static void initializeAdColony(Activity activity, String appId) {
        AdColonyInitializeHelper helper = getInstance();
        if (helper.initialized) {//was already initialized.
            //we do not initialize again.
            return;
        }

        // Set before configuring, so every later call returns early.
        helper.initialized = true;

        KaUserConsentManager kaUserConsentManager = KaUserConsentManager.getSharedInstance();
        boolean consent = kaUserConsentManager.getUserConsent();

        // Consent is sent as the string "1" or "0", and GDPR applicability comes from the consent
        // manager.
        AdColony.configure(activity,
                new AdColonyAppOptions()
                        .setUserID(Udid.getAndroidId())
                        .setKeepScreenOn(true)
                        .setGDPRConsentString(consent ? "1" : "0")
                        .setGDPRRequired(KaUserConsentManager.isUserAffectedByGDPR()),
                appId, helper.zoneIds.toArray(new String[0])
        );
    }

    public static void setConsent(boolean consent) {
        AdColonyInitializeHelper instance = getInstance();

        if (!instance.initialized) {//not yet initialized
            return;
        }

        // Sends a complete new options object with the same user ID and screen setting, changing
        // only the consent string.
        AdColony.setAppOptions(new AdColonyAppOptions()
                .setUserID(Udid.getAndroidId())
                .setKeepScreenOn(true)
                .setGDPRConsentString(consent ? "1" : "0")
                .setGDPRRequired(KaUserConsentManager.isUserAffectedByGDPR())
        );
    }

    public static void addAdColonyZoneID(String zoneID) {
        getInstance().zoneIds.add(zoneID);
    }
}
