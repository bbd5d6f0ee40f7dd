/*
 * Event typed with a JSONObject payload, identified by the string resource ID for loading a
 * previously saved game.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class GamePlayLoadOldGameEvent extends Event<Object,JSONObject> {

    @Override
    @NonNull
    public int getId() {
        return R.string.event_game_play_load_old_game;
    }
}
