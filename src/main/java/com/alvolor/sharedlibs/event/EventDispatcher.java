package com.alvolor.sharedlibs.event;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

/*
 * EventDispatcher is a low level event library to send events and receive listeners.
 *
 * To dispatch an event, use abstract class Event
 * extend the Event Class and create you custom class with
 * will all attribute you may need.
 * Make sure getId() returns an ID for your class.
 * The recommend way to define the ID, is to use a string resource
 * following package\class\method\string as follow:
 *
 *          R.string.com_game_package_eventSomething_EventName
 *
 *
 * To add\remove a listener, use EventListener
 * implement the EventListener<CustomEvent> and anonymous or standard class to
 * implement the onEvent method.
 *
 * In your listening class, use addListener or addUniqueListener to link up dispatcher and listener.
 * Make sure to remove the listener when you ne longer need it.
 */
public class EventDispatcher {

    // -- Members
    private EventListenerList listenerList;

    // -- Constructor
    public EventDispatcher() {
        listenerList = new EventListenerList();
    }

    // -- Methods
    public <E extends Event> void addListener(@NonNull int eventId, @NonNull EventListener<E> listener) {
        listenerList.put(eventId, listener);
    }

    public <E extends Event> void dispatch(@NonNull E event) {
        // Listeners run on the calling thread in the order they were added. The iterator is a
        // snapshot, so listeners added or removed during dispatch do not change this pass.
        CopyOnWriteArrayList<EventListener> listeners = listenerList.get(event.getId());
        if (listeners != null) {
            for (EventListener listener : listeners) {
                listener.onEvent(event);
            }
        }
    }

    public void dispose() {
        // Drops the listeners for every id at once.
        listenerList.clear();
    }

    public <E extends Event> void removeListener(@NonNull int eventID, @NonNull EventListener<E> listener) {
        listenerList.remove(eventID, listener);
    }

}
