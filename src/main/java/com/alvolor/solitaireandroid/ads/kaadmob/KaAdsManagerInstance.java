/*
 * Holds one instance that builds the AdMob-mediated ads manager and bridges its callbacks into the
 * app's logging, consent and analytics. initialize builds the manager with the solitaire strategy,
 * a listener and a completion listener, sets the mediation to ADMOB once the build returns, and
 * reads the revenue-logging flag from the ads config. The listener turns each paid event into an
 * impression log entry, and for banners also into a banner-viewed event. A separate flag records
 * whether the consent flow finished; setHasCompletedCmp sets it and canStart reports it.
 */
package com.alvolor.solitaireandroid.ads.kaadmob;

import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.alvolor.androidsharedlibs.kainterface.generic.CompletionListener;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.RevenueData;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaAdsManager;
import com.alvolor.androidsharedlibs.kore.helper.JSONGetterHelper;
import com.alvolor.kaadmob.admobmediation.AdMobManagerListener;
import com.alvolor.kaadmob.admobmediation.AdMobRevenueData;
import com.alvolor.kaadmob.admobmediation.KaAdMobManager;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.ads.kaadmob.enums.AvailableMediation;
import com.alvolor.solitaireandroid.consent.ConsentManagerWrapper;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class KaAdsManagerInstance {

    private final String logTag = "KaAdsManagerInstance";
    private Boolean consentStatus = null;
    /**
     * Stays UNKNOWN until the manager is built inside initialize. getCurrentMediation reports this
     * value.
     */
    private AvailableMediation currentMediation = AvailableMediation.UNKNOWN;
    /**
     * Remains null until initialize builds a manager, which is why getKaAdsManager is marked
     * nullable.
     */
    private KaAdsManager kaAdsManager;
    /**
     * False until initialize reads it from the ads config. It is then passed to logAdImpression on
     * every paid event.
     */
    private boolean logAdRevToGaldelia;
    /**
     * Set only through setHasCompletedCmp. canStart returns it as is.
     */
    private boolean cmpCompleted = false;

    /**
     * Passed to the manager builder, so every manager callback below arrives here.
     */
    private AdMobManagerListener adMobManagerListener = new AdMobManagerListener() {

        @Override
        public void debugLog(DebugLogType debugType, String tag, String message) {
            // Each of the four listed debug types goes to the log level of the same name. Any
            // other type is not logged, because the switch has no default branch.
            switch(debugType) {
                case DEBUG:
                    Log.d(tag, message);
                    break;
                case ERROR:
                    Log.e(tag, message);
                    break;
                case INFO:
                    Log.i(tag, message);
                    break;
                case VERBOSE:
                    Log.v(tag, message);
                    break;
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Log.e(logTag, throwable.toString());
        }

        @Override
        public void didReceiveAdRewardWithInformation(SolriNoProvider adProvider, HashMap rewardInformation) {
            Log.i(logTag, "didRecieveAdRewardWithInformation()");
        }

        @Override
        public void onInitConsentStatus() {
            Log.i(logTag, "onInitConsentStatus()");
            // The manager signals when consent should be set up, and the work is handed to the
            // consent wrapper.
            ConsentManagerWrapper.initConsentStatus();
        }

        @Override
        public void logLtvAdInit(String mediation, boolean success, boolean allSdkInitialized, String reason, int code, boolean retried, float timeSec, int readyCount, String notReadyNetworks, String notReadyStates, String notReadyDescriptions, String latencies) {
            // Forwards every init metric unchanged, so the analytics event carries exactly the
            // manager's values.
            AnalyticsManager.getInstance().logLTVAdInit(mediation, success, allSdkInitialized, reason, code, retried, timeSec, readyCount, notReadyNetworks, notReadyStates, notReadyDescriptions, latencies);
        }

        @Override
        public void onPaidEvent(SolriNoProvider solriNoProvider, String placement, RevenueData revenueData) {
            StringBuilder builder = new StringBuilder("onPaidEvent() - " + placement + "\n");
            // The cast requires this manager to deliver AdMobRevenueData. Any other subtype would
            // throw ClassCastException before anything is logged.
            AdMobRevenueData adMobRevenueData = (AdMobRevenueData) revenueData;
            builder.append(adMobRevenueData.getAdObject().toString() + "\n")
                    .append(adMobRevenueData.getAdValue().toString() + "\n")
                    .append(adMobRevenueData.getAdJson().toString() + "\n");
            Log.i(logTag, "onPaidEvent()");
            // The full ad object, value and JSON dump goes only to the debug level. The info level
            // just records that the event happened.
            Log.d(logTag, builder.toString());
            Log.d(logTag, revenueData.toString());
            // The impression payload is built from the revenue JSON. If that mapping fails part
            // way, the fields mapped so far are still logged.
            JSONObject revenueDataJson = buildRevenueJson(placement, revenueData);
            AnalyticsManager.getInstance().logAdImpression(placement, revenueDataJson, logAdRevToGaldelia);
            // Banner impressions are also counted as banner views, with the network name read from
            // the revenue JSON.
            if (solriNoProvider.kooAdType() == KooAdType.KooAdTypeBanner) {
                String network = getMediationNetwork((AdMobRevenueData) revenueData);
                AnalyticsManager.getInstance().logBannerAdViewed(solriNoProvider, network, MetricsConstants.Status.SUCCESS, "na");
            }
        }
    };

    /**
     * On success, it turns off the AppLovin creative debugger. The Boolean result is not
     * inspected, so this runs for either value.
     */
    private CompletionListener completionListener = new CompletionListener<Boolean>() {
        @Override
        public void onComplete(Boolean result) {
            Log.i(logTag, "initAdManagerCompletion-onComplete()");

            AppLovinSdkSettings alSDKSettings = AppLovinSdk.getInstance(Application.getInstance()).getSettings();
            // getSettings is checked for null before use, so a missing settings object skips the
            // change rather than crashing.
            if (alSDKSettings != null) {
                alSDKSettings.setCreativeDebuggerEnabled(false);
            }
        }

        @Override
        public void onFail(Throwable throwable, Boolean result) {
            // A failure is only logged; nothing is retried here.
            Log.e(logTag, "initAdManagerCompletion-onFail()" + throwable);
        }
    };

    /**
     * Maps AdMob revenue JSON keys onto Galdelia logAdImpression parameter names. Missing fields
     * become "" or 0. On any exception the fields already put are returned.
     */
    private JSONObject buildRevenueJson(String placement, RevenueData revenueData) {
        JSONObject galdeliaRevenueDataJson = new JSONObject();

        try {
            // The cast sits inside the try, so a ClassCastException yields an empty object instead
            // of propagating.
            AdMobRevenueData adMobRevenueData = (AdMobRevenueData) revenueData;
            JSONObject revenueDataJson = adMobRevenueData.getAdJson();

            // galdelia logAdImpression() parameters
            galdeliaRevenueDataJson.put("creative_id", JSONGetterHelper.getString(revenueDataJson, "response_id", ""));
            galdeliaRevenueDataJson.put("placement", JSONGetterHelper.getString(revenueDataJson, "ad_source_instance_name", ""));
            galdeliaRevenueDataJson.put("ad_revenue_currency", JSONGetterHelper.getString(revenueDataJson, "currency_code", ""));
            // Locale.ROOT keeps lowercasing independent of the device locale, so "Banner" always
            // becomes "banner".
            galdeliaRevenueDataJson.put("format", JSONGetterHelper.getString(revenueDataJson, "ad_format", "").toLowerCase(Locale.ROOT));
            galdeliaRevenueDataJson.put("revenue_precision", JSONGetterHelper.getInt(revenueDataJson, "precision_type", 0));
            galdeliaRevenueDataJson.put("ad_unit_id", JSONGetterHelper.getString(revenueDataJson, "ad_unit_id", ""));
            galdeliaRevenueDataJson.put("revenue", JSONGetterHelper.getDouble(revenueDataJson, "revenue", 0.0));
            galdeliaRevenueDataJson.put("network_name", JSONGetterHelper.getString(revenueDataJson, "ad_mediation_network", ""));
            // The country comes from the device location helper, not from the ad JSON.
            galdeliaRevenueDataJson.put("country", KaLocationManager.getCountryCode());
            // This value is fixed, because no network placement is available from this revenue
            // data.
            galdeliaRevenueDataJson.put("network_placement", "N/A");

            Log.i("LogAdImpression", "logAdMobAdRevenueToGaldelia()" + " -> " + galdeliaRevenueDataJson);
        } catch (Exception e) {

        }
        return galdeliaRevenueDataJson;
    }

    /**
     * Returns "other" when the JSON lacks ad_mediation_network, and "unknown" when there is no
     * JSON at all.
     */
    private String getMediationNetwork(AdMobRevenueData revenueData) {
        JSONObject json = revenueData.getAdJson();
        if (json != null) {
            return json.optString("ad_mediation_network", "other");
        }
        return "unknown";
    }

    public static KaAdsManagerInstance getInstance() {
        return Holder.getInstance();
    }

    /**
     * The JVM initializes Holder only on the first getInstance call, so INSTANCE is created lazily
     * and exactly once.
     */
    private static abstract class Holder {
        private static final KaAdsManagerInstance INSTANCE = new KaAdsManagerInstance();

        static KaAdsManagerInstance getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The constructor does no work; the manager is built only by initialize.
     */
    private KaAdsManagerInstance() {}

    /**
     * Calling this again builds a new manager and replaces the stored reference.
     */
    public void initialize() {
        try {
            // shouldUseMediationFallback returns false here, so the builder path runs on every
            // call.
            if (!shouldUseMediationFallback()) {
                this.kaAdsManager = KaAdMobManager.Builder.newBuilder()
                        .setAdManagerStrategy(SolitaireKaAdMobStrategy.getInstance())
                        .setManagerListener(adMobManagerListener)
                        .setCompletionListener(completionListener)
                        .build();

                // This is set only after build returns, so an exception leaves the mediation
                // UNKNOWN and the manager field unchanged.
                currentMediation = AvailableMediation.ADMOB;
            }
            Log.i(logTag, "KaAdManagerInstance() - success");
        } catch (Exception e) {
            Log.e(logTag, "KaAdManagerInstance() - failed to create kaAdManager: " + e.getMessage());
        }

        // Outside the try, so the Galdelia flag is read even when manager creation fails.
        this.logAdRevToGaldelia = ConfigManager.getInstance().getAdsConfig().getLogAdRevToGaldelia();
        // Shows UNKNOWN here when manager creation threw.
        Log.i(logTag, "KaAdManagerInstance() - currentMediation: " + currentMediation.getName());
    }

    @Nullable
    public KaAdsManager getKaAdsManager() {
        return kaAdsManager;
    }

    public boolean shouldUseMediationFallback() {
        return false;
    }

    public void setHasCompletedCmp(boolean hasCompleted) {
        this.cmpCompleted = hasCompleted;
    }

    /**
     * Reflects only the consent-completion flag. It does not check whether a manager exists.
     */
    public boolean canStart() {
        return cmpCompleted;
    }

    public AvailableMediation getCurrentMediation() {
        return currentMediation;
    }
}
