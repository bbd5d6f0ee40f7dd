/*
 * Event typed with a JSONObject payload, identified by the string resource ID for a starting hint
 * during play.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class GamePlayHintStartEvent extends Event<Object,JSONObject> {

    @Override
    @NonNull
    public int getId() {
        return R.string.event_game_play_hint_start;
    }
}
