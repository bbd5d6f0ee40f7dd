/*
 * Keeps, for each integer event id, an ordered list of listeners with no duplicates, serving as
 * the registry behind event dispatch. Every method that touches the map synchronizes on the
 * instance. Each per-id list is copy-on-write, so a caller iterating a list returned by get sees a
 * fixed snapshot while puts or removes go on.
 */
package com.alvolor.sharedlibs.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventListenerList {

    // -- Members
    private final HashMap<Integer, CopyOnWriteArrayList<EventListener>> listenersById = new HashMap<>();

    // -- Methods
    public synchronized void clear() {
        listenersById.clear();
    }

    public @Nullable CopyOnWriteArrayList<EventListener> get(@NonNull int eventId) {
        /* the returned list is copy-on-write, so callers can iterate it
        while listeners are added or removed. */
        synchronized (this) {
            CopyOnWriteArrayList<EventListener> listenerList = listenersById.get(eventId);
            if (listenerList != null) {
                return listenerList;
            }
        }
        return null;
    }


    /**
     * The list for an id is created on first use. A listener equal to one already present is
     * skipped, so registering it twice still gives one call per dispatch.
     */
    public synchronized void put(@NonNull int eventId, @NonNull EventListener listener) {
        CopyOnWriteArrayList<EventListener> listenersForId = listenersById.get(eventId);
        if(listenersForId == null) {
            listenersForId = new CopyOnWriteArrayList<>();
            listenersById.put(eventId, listenersForId);
        }

        for(EventListener currentListener : listenersForId){
            // prevent duplicate listeners
            if(listener.equals(currentListener)) {
                // this existing listener will get dispatched
                return;
            }
        }
        listenersForId.add(listener);
    }

    /**
     * Removing the last listener leaves an empty list under the id, so get then returns that empty
     * list rather than null.
     */
    public synchronized void remove(@NonNull int eventId, @NonNull EventListener listener) {
        CopyOnWriteArrayList<EventListener> listenersForId = listenersById.get(eventId);
        if (listenersForId == null) {
            return;
        }
        listenersForId.remove(listener);
    }

}
