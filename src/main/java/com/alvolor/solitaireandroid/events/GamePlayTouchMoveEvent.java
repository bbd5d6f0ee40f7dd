package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

/**
 * A touch on the tableau, in the tableau layout's coordinates.
 */
public class GamePlayTouchMoveEvent extends Event<Object, Object> {
    private final float x;
    private final float y;

    public GamePlayTouchMoveEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    @NonNull
    public int getId() {
        return R.string.event_game_play_touch_move;
    }
}
