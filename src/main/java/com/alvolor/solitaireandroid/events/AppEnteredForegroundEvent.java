package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

/**
 * An event with no data of its own, told apart only by its id.
 */
public class AppEnteredForegroundEvent extends Event<Object, String> {
    public AppEnteredForegroundEvent(Object source, String info) {
        super(source, info);
    }

    @Override
    @NonNull
    public int getId() {
        // The string resource id serves as the event identifier.
        return R.string.event_app_entered_foreground;
    }
}
