package com.alvolor.sharedlibs.oldEvent;

/**
 * Listener of the old, name-keyed events.
 */
public interface EventListener {
    void onEvent(Event event);
}
