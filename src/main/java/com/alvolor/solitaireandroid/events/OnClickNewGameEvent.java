package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

/**
 * The player asked for a new game; freePlay is false when the game is a daily challenge.
 */
public class OnClickNewGameEvent extends Event<Object, Object> {
    private final boolean freePlay;

    public OnClickNewGameEvent(boolean freePlay) {
        this.freePlay = freePlay;
    }

    public boolean isFreePlay() {
        return freePlay;
    }

    @Override
    @NonNull
    public int getId() {
        return R.string.event_on_click_new_game;
    }
}
