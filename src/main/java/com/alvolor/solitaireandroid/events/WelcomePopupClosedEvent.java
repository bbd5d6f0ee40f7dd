/*
 * Event with no fields of its own and a JSONObject payload type; getId returns the
 * pre_register_welcome_popup_closed string resource id.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class WelcomePopupClosedEvent extends Event<Object, JSONObject> {
  @Override
  @NonNull
  public int getId() {
    return R.string.event_pre_register_welcome_popup_closed;
  }
}
