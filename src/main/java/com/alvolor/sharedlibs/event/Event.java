package com.alvolor.sharedlibs.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/*
 * Base class to define dispatch events.
 *
 * To listen for an event, the class must match to work with the
 * dispatcher.
 * Since all dispatcher are using the EventDispatcher static function
 * or instance, you will need to link the proper listener that match
 * the same event.
 * The getId() method will be used to link each event together.
 * Make sure to make your Id unique and easy to read for when your team
 * work on different object creating their own event.
 *
 * Use generic S and U to customize your Event
 */
public abstract class Event<S, U> {
    /**
     * Stored as Object, so the getters cast without a check. A wrong type fails at the caller's
     * assignment, not here.
     */
    private final Object source;
    private final Object userInfo;

    // -- Constructor
    public Event() {
        this.source = null;
        this.userInfo = null;
    }

    public Event(@Nullable S source, @Nullable U userInfo) {
        this.source = source;
        this.userInfo = userInfo;
    }

    // -- Methods
    public abstract @NonNull int getId();

    // -- Getters
    /**
     * Source of the event. Can be the Activity or the
     * application context that send the event.
     */
    @Nullable
    public S getSource() {
        return (S) source;
    }

    /**
     * User info to attach any extra info to the event like the current
     * loaded world that made the event send.
     */
    public @Nullable U getUserInfo() {
        return (U) userInfo;
    }
}
