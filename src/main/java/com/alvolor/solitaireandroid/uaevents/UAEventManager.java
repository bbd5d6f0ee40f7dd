/*
 * Logs remotely configured UA analytics events when purchases succeed or rewarded videos are
 * watched. updateConfig rebuilds the event list from the "UAEvents" config entries and reads two
 * feature flags. Each public log method passes an event type to fireEvents. fireEvents keeps the
 * enabled events of that type, compares each event's target count with the counter from
 * nextEventCount, and logs the matches through AnalyticsManager on the networks that
 * resolveNetworkFlags leaves. The list stays empty until updateConfig runs, so nothing fires
 * before then.
 */
package com.alvolor.solitaireandroid.uaevents;

import android.util.Log;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.models.UAEvent;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAEventManager extends ManagerBase {
    /**
     * Number of logVideoAd calls on this instance, held only in memory; it is the count that NONE
     * persistence compares against for RV events.
     */
    private int videoAdCount;
    private boolean cmpEnabled;
    private boolean firebaseIapLogging;

    /**
     * Raw list of UAEvent objects built in updateConfig; fireEvents casts each element back to
     * UAEvent.
     */
    private ArrayList events = new ArrayList();

    public enum UAIAPProductType {
        IAP,
    }

    private void fireEvents(UAEventType eventType, UAIAPProductType pType) {
        // Incremented before the loop, so the first video ad on this instance is compared as count
        // 1.
        if (eventType == UAEventType.RV)
            ++videoAdCount;

        for (Object obj: events) {
            UAEvent event = (UAEvent)obj;
            if (!event.isEnabled)
                continue;

            if (event.type != eventType)
                continue;

            // This check is also the step that advances the stored counters. It runs for every
            // enabled event of this type, whether or not that event then fires.
            if (nextEventCount(event.type, event.persistenceType, event.persistenceKey) != event.count)
                continue;

            // check for which network type to log analytics
            KaAnalyticsNetworkType networkType = resolveNetworkFlags(event.networkType, eventType, pType);
            if (networkType == null)
                return;

            AnalyticsManager.getInstance().logUAEvent(event.name, networkType);

            // For RV the loop goes on, so several configured RV events can fire on one call; for
            // any other type it stops after the first event that is logged.
            if (eventType != UAEventType.RV)
                return;
        }
    }

    /**
     * True only when every bit of flag is set in mask: mask 5 (101) with flag 4 (100) gives true,
     * and with flag 2 it gives false.
     */
    private boolean hasFlag(int mask, int flag) {
        return (mask & flag) == flag;
    }

    private int clearFlag(int mask, int flag) {
        return hasFlag(mask, flag) ? mask & ~flag : mask;
    }

    /**
     * Each call reads videoAdCount for RV as it is, and always adds one to the stored counter under
     * persistenceKey. This happens whatever the persistence type is.
     */
    private int nextEventCount(UAEventType type, UAEventPersistenceType persistenceType, String persistenceKey) {
        // For types other than RV both values stay 0, so NONE and CLOUD persistence return 0 for
        // those types.
        int inMemoryCountPlusOne = 0;
        int cloudCountPlusOne = 0;
        switch (type) {
            case RV:
                inMemoryCountPlusOne = videoAdCount;
                cloudCountPlusOne = UserDataManager.getInstance().getTotalWatchedVideoAds();
                break;
        }

        // Example: a stored value of 2 becomes 3, is written back, and 3 is what LOCAL returns.
        int localCountPlusOne = UserDefaults.getInt(persistenceKey, 0) + 1;
        UserDefaults.putInt(persistenceKey, localCountPlusOne);

        switch (persistenceType) {
            case NONE:
                return inMemoryCountPlusOne;

            case LOCAL:
                return localCountPlusOne;

            case CLOUD:
                return cloudCountPlusOne;
        }

        return 0;
    }

    /**
     * Starts from the event's configured bitmask. Only for IAP_SUCCESS or ALL_IAP_SUCCESS with
     * product type IAP, it strips the Firebase bit unless firebaseIapLogging is on, and the
     * GALDELIA bit unless cmpEnabled is on. Null means no network bits are left to log to.
     */
    private KaAnalyticsNetworkType resolveNetworkFlags(int networkFlags, UAEventType eventType, UAIAPProductType pType) {
       switch (eventType) {
            case IAP_SUCCESS:
            case ALL_IAP_SUCCESS:
                if (pType == UAIAPProductType.IAP) {
                    if (!firebaseIapLogging)
                        networkFlags = clearFlag(networkFlags, KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE.VALUE);
                    if (!cmpEnabled)
                        networkFlags = clearFlag(networkFlags, KaAnalyticsNetworkType.ANALYTICS_NETWORK_GALDELIA.VALUE);
                }
        }

        if (networkFlags <= 0)
            return null;

        return KaAnalyticsNetworkType.fromValue(networkFlags);
    }

    public void logAllIAPSuccess(UAIAPProductType productType) {
        fireEvents(UAEventType.ALL_IAP_SUCCESS, productType);
    }

    public void logIAPSuccess(UAIAPProductType productType) {
        fireEvents(UAEventType.IAP_SUCCESS, productType);
    }

    public void logVideoAd() {
        fireEvents(UAEventType.RV, null);
    }

    @Override
    protected void onConfigUpdated() {
        updateConfig();
    }

    public void updateConfig() {
        // The list is cleared first, so entries parsed before a JSONException stay in it and the
        // entries after the bad one are dropped.
        events.clear();

        try {
            JSONArray jsonEvents = ConfigManager.getInstance().getJsonEntries("UAEvents");
            if (jsonEvents == null)
                return;

            for (int i = 0; i < jsonEvents.length(); ++i) {
                JSONObject jobj = jsonEvents.getJSONObject(i);
                UAEvent event = new UAEvent(jobj);
                events.add(event);
            }
        }
        catch (JSONException e) {
            Log.e("UAEventManager", "Failed to parse UAEvents config", e);
        }

        FeatureManager featureManager = FeatureManager.getInstance();
        cmpEnabled = featureManager.isFeatureEnabled("enableCMP");
        firebaseIapLogging = featureManager.isFeatureEnabled("firebaseIAPLogging");
    }
}
