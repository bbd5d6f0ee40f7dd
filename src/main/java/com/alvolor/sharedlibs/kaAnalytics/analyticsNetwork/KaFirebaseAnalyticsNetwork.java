/*
 * Sends events to Firebase Analytics, turning an event's metrics map into a Bundle of string
 * parameters plus a numeric "value". The FirebaseAnalytics instance is obtained only when the
 * config enables the network. Both logging and consent changes check it for null first, so a
 * disabled network ignores them.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;

import java.util.HashMap;

public class KaFirebaseAnalyticsNetwork extends KaAnalyticsNetwork implements KaUserConsent {

    private FirebaseAnalytics firebaseAnalytics;
    private Context context;
    public KaFirebaseAnalyticsNetworkListener listener;

    public KaFirebaseAnalyticsNetwork(KaAnalyticsNetworkConfigData config,
                                      Context context) {
        this.context = context;
        isNetworkEnabled = config.isNetworkEnabled;
        networkName = config.networkName;
        networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE;

        if (isNetworkEnabled) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean consent) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(consent);
        }
    }

    private Bundle toBundle(HashMap dataMap) {
        // An empty map yields a null Bundle, so the event is logged with no parameters.
        if (dataMap.keySet().size() == 0) {
            return null;
        }

        Bundle params = new Bundle();

        for (Object param : dataMap.keySet()) {
            // Every key must be a String, and so must every value other than "value", or the cast
            // throws. "value" must parse as a double: "4.99" becomes 4.99, and a non-numeric
            // string throws NumberFormatException.
            String paramName = (String) param;
            if (paramName.equals("value")) {
                params.putDouble(paramName, Double.parseDouble((String) dataMap.get(paramName)));
            } else {
                params.putString(paramName, (String) dataMap.get(paramName));
            }
        }
        return params;
    }

    private void logFirebaseEvent(String eventName, Bundle params) {
        firebaseAnalytics.logEvent(eventName, params);
    }

    @Override
    public void doSomethingWithEvent(KaEvent event) {

    }

    @Override
    public void logEvent(KaEvent event) {
        if (firebaseAnalytics == null) {
            return;
        }

        // getMetricsData returns a copy, so the conversion does not touch the event. The event
        // name goes to Firebase unchanged.
        HashMap dataMap = event.getMetricsData();
        Bundle bundle = toBundle(dataMap);
        logFirebaseEvent(event.evntName, bundle);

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

    /**
     * Callback type for Firebase metadata updates; this class only holds the listener field and
     * never calls it.
     */
    public interface KaFirebaseAnalyticsNetworkListener {
        void updateFirebaseMetadata();
    }

}
