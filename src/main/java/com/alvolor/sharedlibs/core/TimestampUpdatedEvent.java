package com.alvolor.sharedlibs.core;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.event.Event;

/**
 * Dispatched by ServerTimeHandler when a new server timestamp has arrived.
 */
public class TimestampUpdatedEvent extends Event {

    @Override
    @NonNull
    public int getId() {
        return R.string.event_timestamp_updated;
    }
}
