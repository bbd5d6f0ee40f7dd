/*
 * Wraps the Localytics SDK behind a class-wide integrated flag that integrate or autoIntegrate
 * sets once the SDK accepts the application. Until that flag is set, every static helper and
 * logEvent return early. Integration must also come before construction, because the constructor
 * registers this object as the analytics listener only when the flag is already set. Static
 * activity hooks, fed by the app's lifecycle callbacks, open and close sessions, resume uploads
 * and manage in-app messages, while logEvent tags events with an optional customer value. Session
 * and tag callbacks from the SDK ask the delegate to refresh metadata.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.localytics.android.AnalyticsListener;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

public class KaLocalyticsAnalyticsNetwork extends KaAnalyticsNetwork implements AnalyticsListener
{
    /**
     * Shared by all instances and set true only when an integrate call succeeds.
     */
    private static boolean integrated = false;
    /**
     * Global switch read by canLogEvents, setCustomDimension and the four activity hooks.
     * Push-token, push-open, push-received and new-intent handling ignore it.
     */
    public static boolean isLogEventsEnabled = true;
    public static final String KALOCALYTICS_CUSTOMER_VALUE_INCREASE_AMOUNT = "customerValueIncreaseAmount";

    public KaLocalyticsAnalyticsNetwork(KaAnalyticsNetworkConfigData config, String configurationValue,
                                        Context context, boolean isDebugBuild)
    {
        this.networkName = config.networkName;
        this.isNetworkEnabled = config.isNetworkEnabled;
        this.networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_LOCALYTICS;

        // Devices below API level 14 never enable this network.
        if (Build.VERSION.SDK_INT < 14)
            this.isNetworkEnabled = false;

        this.registerListener(configurationValue, context);
    }

    private void registerListener(String configurationValue, Context context)
    {
        // The constructor is the only caller, so an instance built before integration never
        // becomes the listener.
        if (this.isInitialized || !integrated)
            return;

        try
        {
            if (this.isNetworkEnabled)
            {
                Localytics.setAnalyticsListener(this);
                this.isInitialized = true;
            }
        }
        catch (Exception e)
        {
            // A failure leaves isInitialized false.
            e.printStackTrace();
        }

    }

    public static void autoIntegrate(Application application)
    {
        if (integrated)
            return;

        // Uploading is paused before integration and is resumed only in onActivityStarted.
        Localytics.pauseDataUploading(true);

        try
        {
            Localytics.autoIntegrate(application);
            Localytics.setTestModeEnabled(false);
            Localytics.setLoggingEnabled(false);
            integrated = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failed integration leaves the guard open, so a later call can retry.
            integrated = false;
        }
    }

    /**
     * All three must hold: the SDK is integrated, this network is enabled, and the global switch
     * is on.
     */
    private boolean canLogEvents()
    {
        if (!integrated)
            return false;

        if (!this.isNetworkEnabled)
            return false;

        if (!isLogEventsEnabled)
            return false;

        return true;
    }

    public interface KaLocalyticsAnalyticsNetworkDelegate
    {
        void updateMetadata();

        void onSessionDidOpen();
    }

    /**
     * Optional; each call through it checks for null and swallows exceptions.
     */
    public KaLocalyticsAnalyticsNetworkDelegate delegate;

    private void refreshDelegateMetadata()
    {
        // Unlike the close and tag callbacks, which call the delegate without this check, the
        // session-open path refreshes only when events can be logged.
        if (!this.canLogEvents())
            return;

        try
        {
            if (this.delegate != null)
            {
                this.delegate.updateMetadata();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void handlePushNotificationOpened(Intent intent)
    {
        if (!integrated)
            return;

        try
        {
            // Handles an opened push intent even when logging is switched off.
            Localytics.handlePushNotificationOpened(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as autoIntegrate but uses Localytics.integrate; whichever succeeds first sets the
     * shared flag, and the other then returns at once.
     */
    public static void integrate(Application application)
    {
        if (integrated)
            return;

        Localytics.pauseDataUploading(true);

        try
        {
            Localytics.integrate(application);
            Localytics.setTestModeEnabled(false);
            Localytics.setLoggingEnabled(false);
            integrated = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            integrated = false;
        }
    }

    public static void onActivityPaused(@NonNull Activity activity)
    {
        if (!integrated)
            return;

        if (!isLogEventsEnabled)
            return;

        // Drops any in-app message and the display activity set in onActivityResumed.
        Localytics.dismissCurrentInAppMessage();
        Localytics.clearInAppMessageDisplayActivity();
    }

    public static void onActivityResumed(@NonNull Activity activity)
    {
        if (!integrated)
            return;

        if (!isLogEventsEnabled)
            return;

        /* SET THE ACTIVITY FOR DISPLAYING IN-APP MESSAGES  */
        Localytics.setInAppMessageDisplayActivity(activity);

        /* CALL handleTestMode() AS EARLY AS POSSIBLE, TYPICALLY BEFORE ANY
         * INTERACTION WITH THE LOCALYTICS LIBRARY
         */
        Localytics.handleTestMode(activity.getIntent());

        /* HANDLE NOTIFICATIONS */
        Localytics.handlePushNotificationOpened(activity.getIntent());
    }

    public static void onActivityStarted(@NonNull Activity activity)
    {
        if (!integrated)
            return;

        if (!isLogEventsEnabled)
            return;

        // The customer id is set from the Android id before each session change.
        Localytics.setCustomerId(Udid.getAndroidId());

        long thresholdInMilliseconds = 15000; // 15 seconds
        long currentTimestamp = System.currentTimeMillis();
        // A missing timestamp defaults to now, which gives a difference of 0 and no extra close.
        long lastActivityStopTimestamp = UserDefaults.getLong("lastActivityStopTimestamp", currentTimestamp);

        long diffTimestamps = currentTimestamp - lastActivityStopTimestamp;
        // Example: a stop saved at 100000 ms and a start at 120000 ms differ by 20000, which is
        // over 15000, so the old session is closed first. A start at 110000 ms (a gap of 10000)
        // just reopens.
        if (diffTimestamps > thresholdInMilliseconds)
        {
            Localytics.closeSession();
        }

        // Reverses the pause set at integration, then opens a session and uploads.
        Localytics.pauseDataUploading(false);
        Localytics.openSession();
        Localytics.upload();

    }

    public static void onActivityStopped(@NonNull Activity activity)
    {
        if (!integrated)
            return;

        if (!isLogEventsEnabled)
            return;

        Localytics.setCustomerId(Udid.getAndroidId());
        Localytics.closeSession();
        Localytics.upload();
        // Saved for the gap check in the next onActivityStarted.
        UserDefaults.putLong("lastActivityStopTimestamp", System.currentTimeMillis());
        UserDefaults.synchronize();
    }

    public static void onNewIntent(Activity activity, Intent intent)
    {
        if (!integrated)
            return;

        try
        {
            Localytics.onNewIntent(activity, intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void registerPushNotificationToken(String token)
    {
        if (!integrated)
            return;

        // A null token is ignored; otherwise the customer id is set before the token.
        if (token != null)
        {
            try
            {
                Localytics.setCustomerId(Udid.getAndroidId());
                Localytics.setPushRegistrationId(token);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void setCustomDimension(int ordinal, String value)
    {
        if (!integrated)
            return;

        if (!isLogEventsEnabled)
            return;

        try
        {
            Localytics.setCustomDimension(ordinal, value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void tagPushReceivedEvent(Bundle bundle)
    {
        if (!integrated)
            return;

        try
        {
            Localytics.tagPushReceivedEvent(bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void logEvent(KaEvent kaEvent)
    {
        if (!this.canLogEvents())
            return;

        try
        {
            // Raw map of the event's metrics, passed to Localytics as the attributes.
            HashMap dictionary = kaEvent.getMetricsData();

            int customerValueIncreaseAmount = 0;
            // The value must be an Integer; any other type throws inside the try, and the event is
            // dropped.
            if (kaEvent.getOtherMetricsData(KALOCALYTICS_CUSTOMER_VALUE_INCREASE_AMOUNT) != null)
            {
                customerValueIncreaseAmount = (Integer) kaEvent.getOtherMetricsData(KALOCALYTICS_CUSTOMER_VALUE_INCREASE_AMOUNT);
            }

            // Send the event
            if (customerValueIncreaseAmount > 0)
            {
                // Only a positive amount is sent as customer value; zero, a negative amount or an
                // absent one falls back to the plain tag.
                Localytics.tagEvent(kaEvent.evntName, dictionary, customerValueIncreaseAmount);
            }
            else
            {
                Localytics.tagEvent(kaEvent.evntName, dictionary);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void logScreenDidAppear(String name) {
    }


    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void doSomethingWithEvent(KaEvent kaEvent)
    {

    }

    @Override
    public void localyticsSessionWillOpen(boolean b, boolean b1, boolean b2)
    {
        // Fires before a session opens and refreshes delegate metadata when events can be logged.
        refreshDelegateMetadata();
    }

    @Override
    public void localyticsSessionDidOpen(boolean b, boolean b1, boolean b2)
    {
        // Metadata is refreshed before onSessionDidOpen, and onSessionDidOpen runs even when
        // canLogEvents is false.
        refreshDelegateMetadata();

        try
        {
            if (delegate != null)
            {
                delegate.onSessionDidOpen();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void localyticsSessionWillClose()
    {
        try
        {
            if (this.delegate != null)
            {
                this.delegate.updateMetadata();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void localyticsDidTagEvent(String s, Map<String, String> map, final long l)
    {
        // Every tagged event triggers a metadata update, whatever its name or attributes.
        try
        {
            if (this.delegate != null)
            {
                this.delegate.updateMetadata();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
