/*
 * Raw-typed event identified by the string resource ID for returning to the foreground from a true
 * background state.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

public class AppEnteredForegroundFromTrueBackgroundEvent extends Event {
    @Override
    @NonNull
    public int getId() {
        return R.string.event_app_entered_foreground_from_true_background;
    }
}
