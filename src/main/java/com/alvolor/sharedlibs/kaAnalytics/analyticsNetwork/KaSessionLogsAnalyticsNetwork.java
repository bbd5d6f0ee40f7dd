/*
 * Adapter that writes events to the session log service. It holds no SDK state, and every
 * lifecycle and screen hook is empty.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;

import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.kaSesionLogs.KaSessionLogs;

public class KaSessionLogsAnalyticsNetwork extends KaAnalyticsNetwork {

    /**
     * No keys are read from the config; only the name, the enabled flag and the fixed session-log
     * type are set.
     */
    public KaSessionLogsAnalyticsNetwork(KaAnalyticsNetworkConfigData networkData) {
        networkName = networkData.networkName;
        isNetworkEnabled = networkData.isNetworkEnabled;
        networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG;
    }

    @Override
    public void doSomethingWithEvent(KaEvent event) {

    }

    @Override
    public void logEvent(KaEvent event) {
        // This method does not check isNetworkEnabled itself; KaAnalytics skips disabled networks
        // before calling it. Unlike the other networks, it also passes the event's category along
        // with a copy of the metrics data.
        KaSessionLogs.getSharedInstance(null).logEventAsync(event.evntName, event.category, event.getMetricsData());
    }

    @Override
    public void logScreenDidAppear(String screenName) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

}
