package com.alvolor.androidsharedlibs.kore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instances of this class help with monitoring and retrieving simple network state in:
 * Callback mode for real time changes detection via {{@link NetworkChangeListener#onNetworkChanged(Network, boolean)}}
 * boolean method call for retrieving the cached network state
 */
public class NetworkUtil {
    private final AtomicBoolean networkAvailable = new AtomicBoolean(false);
    private final ConnectivityManager connectivityManager;
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    @Nullable
    private ConnectivityManager.NetworkCallback networkCallback;

    public interface NetworkChangeListener {
        void onNetworkChanged(@NonNull Network network, boolean isAvailable);
    }

    public NetworkUtil(@NonNull Context context) {
        // Holds the application context's service, so the instance does not keep the passed
        // context alive.
        this.connectivityManager = (ConnectivityManager) context
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Checks the current network state, then calls {@link #register(NetworkChangeListener)}.
     * Does nothing if already initialized.
     */
    public void initialize(@NonNull NetworkChangeListener listener) {
        if (initialized.get()) {
            return;
        }

        // Seeds the cached state so isNetworkAvailable() can be true before the first callback
        // arrives.
        checkCurrentNetwork();

        register(listener);

        initialized.set(true);
    }

    /**
     * Sets {@link #networkAvailable} to true if the active network has internet capability
     */
    private void checkCurrentNetwork() {

        final Network current = connectivityManager.getActiveNetwork();
        if (current != null) {
            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(current);
            if (capabilities != null)
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    networkAvailable.set(true);
                }
        }

    }

    /**
     * Get the cached network state
     *
     * @return boolean representing the network state
     */
    public boolean isNetworkAvailable() {
        return networkAvailable.get();
    }

    /**
     * Registers a callback for network changes. A previously registered callback is
     * unregistered first.
     */
    public void register(@NonNull final NetworkChangeListener listener) {

        if (networkCallback != null) {
            unregister();
            // unregister() clears initialized, so the flag is restored when an existing callback
            // is replaced.
            initialized.set(true);
        }

        final NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            private final Set<Network> networks = Collections.synchronizedSet(new HashSet<Network>());

            @Override
            public void onAvailable(Network network) {
                networks.add(network);
                networkAvailable.set(true);
                listener.onNetworkChanged(network, true);
            }

            @Override
            public void onLost(Network network) {
                networks.remove(network);
                networkAvailable.set(!networks.isEmpty());
                listener.onNetworkChanged(network, false);
            }
        };

        connectivityManager.registerNetworkCallback(request, networkCallback);

    }

    /**
     * Unregisters the callback, nulls the reference for {{@link #networkCallback}}
     * and resets the initialized state.
     */
    public void unregister() {
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException ignored) {

            }
            networkCallback = null;
        }
        // Lets initialize() run again. networkAvailable keeps its last value.
        initialized.set(false);
    }

}
