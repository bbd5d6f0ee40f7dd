/*
 * Event with no fields of its own and a JSONObject payload type; getId returns the
 * silence_download_fail string resource id.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class SilenceDownloadFailEvent extends Event<Object, JSONObject> {

  @Override
  @NonNull
  public int getId() {
    return R.string.event_silence_download_fail;
  }
}
