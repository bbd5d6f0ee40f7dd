/*
 * Defines an event that carries a trigger string and is identified by the event_trigger_background
 * string resource. The trigger is passed to the base class as the event's source and is also kept
 * in its own field, which getTrigger returns.
 */
package com.alvolor.sharedlibs.core.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.event.Event;

public class EventTriggerBackground extends Event {

    // -- Members
    private String trigger;

    // -- Constructor
    public EventTriggerBackground(String trigger) {
        super(trigger, null);
        this.trigger = trigger;
    }

    // -- Accessors
    @Override
    @NonNull
    public int getId() {
        return R.string.event_trigger_background;
    }

    // -- Getters
    @Nullable
    public String getTrigger() {
        return trigger;
    }

}
