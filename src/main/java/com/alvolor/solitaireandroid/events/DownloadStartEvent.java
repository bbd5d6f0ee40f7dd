/*
 * Event typed with a JSONObject payload, identified by the string resource ID for the start of a
 * customization download.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class DownloadStartEvent extends Event<Object,JSONObject> {

    @Override
    @NonNull
    public int getId() {
        return R.string.event_game_customization_download_start;
    }
}
