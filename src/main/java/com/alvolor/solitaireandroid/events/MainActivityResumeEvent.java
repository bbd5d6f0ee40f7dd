/*
 * Event with an explicit no-argument constructor that calls the base no-argument constructor;
 * getId returns the main_activity_resume resource id.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

import org.json.JSONObject;

public class MainActivityResumeEvent extends Event<Object, JSONObject> {

	public MainActivityResumeEvent() {
		super();
	}

	@Override
	@NonNull
	public int getId() {
		return R.string.event_main_activity_resume;
	}

}
