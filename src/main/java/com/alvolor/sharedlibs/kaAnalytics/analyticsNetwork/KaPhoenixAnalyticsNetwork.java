/*
 * Forwards events to the PhoenixCloud SDK. The constructor configures and builds the SDK at once,
 * with push delivery disabled, debug mode off, static events on and the device UUID overridden
 * with the Android id. It does this whether or not the network is enabled. After that, logEvent
 * and the focus hooks act only when the config enabled the network, while onQuitting is passed to
 * the SDK without that check.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.miterix.PhoenixCloud;
import com.miterix.PushDeliveryStyle;
import com.miterix.Schema;
import com.miterix.interfaces.PhoenixErrorListener;

import java.util.HashMap;

public class KaPhoenixAnalyticsNetwork extends KaAnalyticsNetwork implements KaUserConsent, PhoenixErrorListener {

    public static boolean isLogEventsOnKeyGeo = false;

    public KaPhoenixAnalyticsNetwork(Application app,
                                     String cloudKey,
                                     KaAnalyticsNetworkConfigData networkData,
                                     @Nullable HashMap<String, Object> dimensions) {
        isNetworkEnabled = networkData.isNetworkEnabled;
        networkName = networkData.networkName;
        networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX;
        boolean isDebugging = false;     

        // The error listener is registered before the build, and only when the config asks for
        // error logging; errors then arrive in onError.
        if (networkData.errorLogging)
            PhoenixCloud.setErrorListener(this);

        String releaseKey = networkData.releaseKey;

        //NOTE: push delivery is explicitly disabled here
        PhoenixCloud.notifyPushPreference(PushDeliveryStyle.PUSH_DELIVERY_STYLE_DISABLED);

        PhoenixCloud.Builder builder = PhoenixCloud.newBuilder();

        // A null dimensions map is allowed and simply skips setting initial custom dimensions.
        if (dimensions != null)
            builder.initialCustomDimensions(dimensions);

        builder.setDebugMode(isDebugging);

        builder.setupStaticEvents(true);
        
        builder.overrideSchemaValue(Schema.Base.DEVICE_UUID, Udid.getAndroidId());

        // cloudKey comes from the caller, while the release key comes from the config's
        // configurationValue1.
        builder.build(app, cloudKey, releaseKey);
    }

    @Override
    public void onApplicationResume() {
        if (isNetworkEnabled)
            PhoenixCloud.onFocusChanged(true);
    }

    @Override
    public void onApplicationPause() {
        if (isNetworkEnabled)
            PhoenixCloud.onFocusChanged(false);
    }

    @Override
    public void doSomethingWithEvent(KaEvent event) {

    }

    @Override
    public void logEvent(KaEvent event) {
        if (!isNetworkEnabled)
            return;

        String evntName = event.evntName;
        // Two lowercase event names are rewritten to mixed case; for example, "ua_iap_success"
        // becomes "UA_IAP_Success". Any other name passes through unchanged, together with a copy
        // of the event's metrics data.
        switch (evntName) {
            case "ua_iap_success":
                evntName = "UA_IAP_Success";
                break;
            case "ua_all_iap_success":
                evntName = "UA_All_IAP_Success";
                break;
        }

        PhoenixCloud.logEvent(evntName, event.getMetricsData());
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

    @Override
    public void onQuitting() {
        super.onQuitting();
        PhoenixCloud.onQuitting();
    }

    @Override
    public void onError(String errorName, String errorEvent, Exception exception) {
        // SDK errors are forwarded, with their exception stack, to the shared error log.
        KaErrorLog.getSharedInstance().logExceptionStack(errorName, errorEvent, exception);
    }

    /**
     * Consent changes are ignored by this network.
     */
    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {

    }
}
