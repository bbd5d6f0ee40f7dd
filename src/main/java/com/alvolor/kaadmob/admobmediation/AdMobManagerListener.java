package com.alvolor.kaadmob.admobmediation;

import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.RevenueData;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;

import java.util.HashMap;

/**
 * What KaAdMobManager reports to the app: logs, errors, rewards, the consent hook at SDK start,
 * the SDK start metrics and paid events.
 */
public interface AdMobManagerListener {

    void debugLog(DebugLogType debugLogType, String tag, String message);

    void onError(Throwable throwable);

    void didReceiveAdRewardWithInformation(SolriNoProvider adProvider, HashMap rewardInformation);

    /**
     * Called once MobileAds has started, before the providers are configured.
     */
    void onInitConsentStatus();

    void logLtvAdInit(String mediation, boolean success, boolean allSdkInitialized, String reason, int code,
                      boolean retried, float timeSec, int readyCount, String notReadyNetworks,
                      String notReadyStates, String notReadyDescriptions, String latencies);

    void onPaidEvent(SolriNoProvider provider, String placement, RevenueData revenueData);
}
