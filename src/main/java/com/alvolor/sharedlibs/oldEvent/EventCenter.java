package com.alvolor.sharedlibs.oldEvent;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Old, name-keyed event bus. dispatchEvent calls the listeners of that name on the caller's
 * thread, in the order they were added.
 */
public class EventCenter {

    private static final EventCenter defaultCenter = new EventCenter();

    private final HashMap<String, CopyOnWriteArrayList<EventListener>> listenersByName = new HashMap<>();

    public static EventCenter defaultCenter() {
        return defaultCenter;
    }

    /**
     * A listener already added under the name is not added twice.
     */
    public synchronized void addListener(String name, EventListener listener) {
        CopyOnWriteArrayList<EventListener> listeners = listenersByName.get(name);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            listenersByName.put(name, listeners);
        }
        listeners.addIfAbsent(listener);
    }

    public synchronized void removeListener(String name, EventListener listener) {
        CopyOnWriteArrayList<EventListener> listeners = listenersByName.get(name);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends an event with this name and no source.
     */
    public void dispatchEvent(String name) {
        dispatchEvent(new Event(name, null));
    }

    public void dispatchEvent(Event event) {
        CopyOnWriteArrayList<EventListener> listeners;
        synchronized (this) {
            listeners = listenersByName.get(event.getName());
        }
        if (listeners == null) {
            return;
        }
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
