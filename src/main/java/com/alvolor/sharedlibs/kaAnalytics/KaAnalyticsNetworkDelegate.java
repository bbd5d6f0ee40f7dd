package com.alvolor.sharedlibs.kaAnalytics;

/**
 * Told by a network whether it managed to log an event (KaAnalytics is the delegate of every
 * loaded network).
 */
public interface KaAnalyticsNetworkDelegate {
    void analyticsNetworkDidFailToLog(KaAnalyticsNetwork network);

    void analyticsNetworkDidLog(KaAnalyticsNetwork network);
}
