package com.alvolor.sharedlibs.event;

import androidx.annotation.NonNull;

/*
 * Listener of the events dispatched by EventDispatcher / EagerEventDispatcher.
 * Register it for the id returned by the event's getId().
 */
public interface EventListener<E extends Event> {
    void onEvent(@NonNull E event);
}
