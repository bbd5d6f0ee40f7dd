/*
 * Event with a JSONObject payload type whose getId returns the event_show_cmp resource id, not a
 * name containing "consent".
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class ShowConsentFormEvent extends Event<Object, JSONObject> {

	@Override
	@NonNull
	public int getId() {
		return R.string.event_show_cmp;
	}

}
