package com.alvolor.sharedlibs.utils.networkutil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.event.Event;

/**
 * Dispatched under the event_network_state_changed id when the network comes up (or goes down,
 * from NetworkUtil).
 */
public class EventNetworkStateChanged extends Event<Object, Boolean> {

    private final boolean isConnected;

    public EventNetworkStateChanged(@Nullable Object source, boolean isConnected) {
        super(source, isConnected);
        this.isConnected = isConnected;
    }

    @Override
    @NonNull
    public int getId() {
        return R.string.event_network_state_changed;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
