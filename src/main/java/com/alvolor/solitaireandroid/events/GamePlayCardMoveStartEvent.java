/*
 * Event typed with a JSONObject payload, identified by the string resource ID for a starting card
 * move during play.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class GamePlayCardMoveStartEvent extends Event<Object,JSONObject> {

    @Override
    @NonNull
    public int getId() {
        return R.string.event_game_play_card_move_start;
    }
}
