/*
 * Event whose payload type is a plain Object rather than a JSONObject; its no-argument constructor
 * calls super(), and getId returns stability_mode_opt_out.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

public class OnStabilityModeOptOutEvent extends Event<Object, Object> {

	public OnStabilityModeOptOutEvent() {
		super();
	}

	@Override
	@NonNull
	public int getId() {
		return R.string.event_stability_mode_opt_out;
	}

}
