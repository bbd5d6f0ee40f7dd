package com.alvolor.sharedlibs.event;

import android.util.Log;

import androidx.annotation.NonNull;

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
 * In your listening class, register the listener either with the
 * addListener or addUniqueListener static function.
 * Make sure to remove the listener when you ne longer need it.
 */
public final class EagerEventDispatcher {

    // -- Class members
    private static EventDispatcher dispatcher = new EventDispatcher();

    // -- Methods
    public static <E extends Event> void addListener(@NonNull int eventID, @NonNull EventListener<E> listener) {
        // Every static call goes to one shared EventDispatcher for the whole process.
        dispatcher.addListener(eventID, listener);
    }

    public static <E extends Event> void addUniqueListener(@NonNull int eventID, @NonNull EventListener<E> listener) {
        // Removing first moves an existing listener to the end of the list, so it runs after the
        // others. A plain add would keep its old place.
        removeListener(eventID, listener);
        addListener(eventID, listener);
    }

    public static <E extends Event> void dispatch(@NonNull E event) {
        dispatcher.dispatch(event);
        // Logged after all listeners have run, since dispatch is synchronous.
        Log.d("EagerEvent", "dispatching " + event.getClass().getSimpleName());
    }

    public static <E extends Event> void removeListener(@NonNull int eventID, @NonNull EventListener listener) {
        dispatcher.removeListener(eventID, listener);
    }

}
