package com.alvolor.sharedlibs.kaAnalytics;

/**
 * Optional listener of KaAnalytics for the success or failure of a network's log.
 */
public interface KaAnalyticsDelegate {
    void analyticsLogDidFail(KaAnalyticsNetwork network);

    void analyticsLogDidSucceed(KaAnalyticsNetwork network);
}
