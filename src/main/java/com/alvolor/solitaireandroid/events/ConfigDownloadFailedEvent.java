/*
 * Event typed with a JSONObject payload, identified by the string resource ID for a failed
 * configuration download.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class ConfigDownloadFailedEvent extends Event<Object,JSONObject> {

    @Override
    @NonNull
    public int getId() {
        return R.string.event_config_download_failed;
    }

}
