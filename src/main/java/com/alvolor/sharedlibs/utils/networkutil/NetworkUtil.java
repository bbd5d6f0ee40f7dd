/*
 * Keeps one process-wide record of whether any internet-capable network is up. It registers a
 * ConnectivityManager callback and dispatches a state-change event on each gain or loss.
 * initialize must run once before isNetworkAvailable can report anything but false.
 */
package com.alvolor.sharedlibs.utils.networkutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkUtil
{
    // Event names
    public static final String EVENT_NETWORK_STATE_CONNECTED = "EVENT_NETWORK_STATE_CONNECTED";
    public static final String EVENT_NETWORK_STATE_DISCONNECTED = "EVENT_NETWORK_STATE_DISCONNECTED";

    /**
     * Starts false and becomes true only after the first onAvailable callback.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private ConnectivityManager connectivityManager;

    private NetworkUtil()
    {

    }

    /**
     * Class initialization creates the instance on the first getInstance call.
     */
    private abstract static class InstanceHolder
    {
        private static final NetworkUtil instance = new NetworkUtil();
    }

    @NonNull
    public static NetworkUtil getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Repeat calls return early; the application context is used so that no activity is held.
     */
    public void initialize(@NonNull final Context context)
    {
        if (initialized.get())
        {
            return;
        }

        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        registerNetworkCallbacks();

        initialized.set(true);
    }

    private void registerNetworkCallbacks()
    {
        NetworkRequest request = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build();

        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback()
        {
            // Tracks every available network, so losing one of several does not report a
            // disconnect. For example, with Wi-Fi and cellular both up, losing Wi-Fi leaves one
            // entry and returns early.
            private final Set<Network> availableNetworks = new HashSet<>();

            @Override
            public void onAvailable(Network network)
            {
                synchronized (availableNetworks)
                {
                    availableNetworks.add(network);
                }
                connected.set(true);
                // Fires on every onAvailable, including when another network was already
                // connected.
                EagerEventDispatcher.dispatch(new EventNetworkStateChanged(this, true));
            }

            @Override
            public void onLost(Network network)
            {
                synchronized (availableNetworks)
                {
                    availableNetworks.remove(network);
                    if (!availableNetworks.isEmpty())
                    {
                        return;
                    }
                }
                connected.set(false);
                EagerEventDispatcher.dispatch(new EventNetworkStateChanged(this, false));
            }
        };

        // With no connectivity service, no callback is registered and connected stays false;
        // initialized is still set afterwards, so initialize will not try again.
        if (connectivityManager != null)
        {
            connectivityManager.registerNetworkCallback(request, callback);
        }
    }

    public boolean isNetworkAvailable()
    {
        return connected.get();
    }
}
