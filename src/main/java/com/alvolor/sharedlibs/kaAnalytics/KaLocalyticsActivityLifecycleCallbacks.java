/*
 * Forwards app-level activity lifecycle events to KaLocalyticsAnalyticsNetwork through one shared
 * instance, but only while the stored "GeoFilter" int is 1 and both the flight-synced and enable
 * flags are true. A running count of started activities means a start is forwarded only when the
 * count goes from 0 to 1, and a stop only when it falls back to 0. Every resume and pause passes
 * straight through. Both flags start false, so nothing reaches the network until their setters are
 * called.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaLocalyticsAnalyticsNetwork;

public class KaLocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private boolean enableLocalytics = false;
    private boolean flightSynced = false;
    /**
     * Counts activities started but not yet stopped. With A then B started, only A's start is
     * forwarded; stopping A leaves 1, so nothing is sent, and stopping B brings it to 0 and is
     * forwarded.
     */
    private int activityCount = 0;

    private void decrementActivityCount() {
        --this.activityCount;
    }

    private void incrementActivityCount() {
        ++this.activityCount;
    }

    private boolean hasActivityStarted() {
        return this.activityCount > 0;
    }

    private static final KaLocalyticsActivityLifecycleCallbacks sharedInstance = new KaLocalyticsActivityLifecycleCallbacks();

    public static KaLocalyticsActivityLifecycleCallbacks getInstance() {
        return sharedInstance;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {


        if (UserDefaults.getInt("GeoFilter", 0) == 1) {
            if (flightSynced && enableLocalytics) {

                if (!hasActivityStarted()) {
                    KaLocalyticsAnalyticsNetwork.onActivityStarted(activity);
                }
            }
        }
        // Counted even when the gate above is closed, so the count stays right if the flags change
        // mid-session.
        incrementActivityCount();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

        if (UserDefaults.getInt("GeoFilter", 0) == 1) {

            if (flightSynced && enableLocalytics) {

                KaLocalyticsAnalyticsNetwork.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

        if (UserDefaults.getInt("GeoFilter", 0) == 1) {

            if (flightSynced && enableLocalytics) {

                KaLocalyticsAnalyticsNetwork.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Decremented before the check so that the last stop sees 0.
        decrementActivityCount();

        if (UserDefaults.getInt("GeoFilter", 0) == 1) {
            if (flightSynced && enableLocalytics) {
                if (!this.hasActivityStarted()) {

                    KaLocalyticsAnalyticsNetwork.onActivityStopped(activity);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    public void setEnableLocalytics(boolean enableLocalytics) {
        this.enableLocalytics = enableLocalytics;
    }

    public void setFlightSynced(boolean flightSynced) {
        this.flightSynced = flightSynced;
    }

    public void setShouldHandleLocalyticsSessions(boolean shouldHandle) {
        // Only true writes the value; false leaves whatever is already stored.
        if (shouldHandle) {
            UserDefaults.putInt("GeoFilter", 1);
            UserDefaults.synchronize();
        }
    }
}
