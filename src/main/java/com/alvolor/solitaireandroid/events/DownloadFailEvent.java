/*
 * Event for a failed customization download that carries an integer error code, set in the
 * constructor and read through getErrorCode. The string resource ID identifies the event.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class DownloadFailEvent extends Event<Object,JSONObject> {
    private int errorCode;
    public DownloadFailEvent(int errorCode ) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    @NonNull
    public int getId() {
        return R.string.event_game_customization_download_fail;
    }
}
