/*
 * Application base class that sets up the shared singletons in a fixed order on creation, then
 * wires process lifecycle events to protected hooks. AppLifeCycleObserver calls onResume on
 * ON_START, onPause on ON_PAUSE and onStop on ON_STOP. It calls onAppResume on every ON_RESUME and
 * onResumeFromTrueBackground only on some resumes. Subclasses can override the empty hooks. The
 * network listener is registered while the process is started and unregistered when it stops.
 */
package com.alvolor.sharedlibs.core;

import android.app.Application;
import android.net.Network;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.alvolor.androidsharedlibs.kore.utils.NetworkUtil;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.sound.SoundPlayer;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.TimeUtil;
import com.alvolor.sharedlibs.utils.networkutil.EventNetworkStateChanged;
import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.miterix.PhoenixCloud;
import com.miterix.PhoenixLifecycleObserver;

public class SmurfApplication extends Application
{
    private AppLifeCycleObserver lifeCycleObserver;


    @Override
    public void onCreate()
    {
        super.onCreate();
        AppInfo.init(this);
        TimeUtil.init();
        // UserDefaults and Udid must be ready before EagerPlayerSettings.init, which reads the
        // device id through Udid.getAndroidId and its UserDefaults cache.
        UserDefaults.init(this);
        Udid.init(this);
        EagerPlayerSettings.init(this);
        SoundPlayer.init(this);
        EagerServerTimeHandler.init();
        NetworkAvailabilityHelper.init(this);

        lifeCycleObserver = new AppLifeCycleObserver();
        // Registers the observer's inner lifecycle callbacks and its background-trigger listener.
        lifeCycleObserver.initialize(this);
        PhoenixLifecycleObserver.register(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifeCycleObserver);

    }

    protected void onPause()
    {
        if (PhoenixCloud.isInitialized())
        {
            PhoenixCloud.sendLogsNow();
        }
    }

    protected void onResume()
    {
        // Runs on ON_START and fetches server time only if none is cached yet. The listener
        // registered here is removed in onStop, so it is active only while the process is started.
        EagerServerTimeHandler.onResume();
        NetworkAvailabilityHelper.register(this.networkChangeListener);
    }

    protected void onStop()
    {
        NetworkAvailabilityHelper.unregister();
    }

    protected void onAppResume()
    {
    }

    protected void onResumeFromTrueBackground()
    {
    }

    private final NetworkUtil.NetworkChangeListener networkChangeListener = new NetworkUtil.NetworkChangeListener()
    {
        @Override
        public void onNetworkChanged(Network network, boolean isConnected)
        {
            // Only a regained connection dispatches EventNetworkStateChanged. A loss is logged and
            // nothing is dispatched. The event's source is this listener, not the application.
            if (isConnected)
            {
                Log.v("Network", "NetworkUtil.NetworkChangeListener - onAvailable");
                EagerEventDispatcher.dispatch(new EventNetworkStateChanged(this, isConnected));
            }
            else
            {
                Log.v("Network", "NetworkUtil.NetworkChangeListener - onLost");
            }
        }
    };


}
