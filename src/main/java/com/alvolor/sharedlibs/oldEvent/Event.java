package com.alvolor.sharedlibs.oldEvent;

/**
 * A named event of the old event center: listeners tell events apart by their name, and the
 * source is whoever sent it (may be null).
 */
public class Event {

    private final String name;
    private final Object source;

    public Event(String name, Object source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public Object getSource() {
        return source;
    }
}
