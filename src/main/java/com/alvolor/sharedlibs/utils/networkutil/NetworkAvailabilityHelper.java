package com.alvolor.sharedlibs.utils.networkutil;

import android.content.Context;
import android.net.Network;

import androidx.annotation.NonNull;

import com.alvolor.androidsharedlibs.kore.utils.NetworkUtil;

/**
 * Process-wide network state over one kore NetworkUtil. init() reads the current state at once and
 * keeps it up to date; register() hands the changes to a listener (SmurfApplication registers on
 * process start and unregisters on stop, after which the last known state is kept).
 */
public final class NetworkAvailabilityHelper {

    private static NetworkUtil networkUtil;

    private NetworkAvailabilityHelper() {
    }

    public static void init(@NonNull Context context) {
        if (networkUtil != null) {
            return;
        }
        networkUtil = new NetworkUtil(context);
        // Seeds the cached state from the active network and tracks it until a listener is
        // registered.
        networkUtil.initialize(new NetworkUtil.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(@NonNull Network network, boolean isAvailable) {
            }
        });
    }

    public static void register(@NonNull NetworkUtil.NetworkChangeListener listener) {
        if (networkUtil != null) {
            networkUtil.register(listener);
        }
    }

    public static void unregister() {
        if (networkUtil != null) {
            networkUtil.unregister();
        }
    }

    /**
     * The last known state; false before init().
     */
    public static boolean isNetworkAvailable() {
        return networkUtil != null && networkUtil.isNetworkAvailable();
    }
}
