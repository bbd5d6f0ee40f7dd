/*
 * Event that carries a boolean as its user info and has no sender. shouldHideBanner reads that
 * value back, and getId returns the hide_banner string resource id.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

public class HideBannerEvent extends Event<Object, Boolean> {

	public HideBannerEvent(boolean hideBanner) {
		super(null, hideBanner);
	}

	public boolean shouldHideBanner() {
		// Boolean.TRUE.equals gives false rather than throwing when getUserInfo returns null, so a
		// missing payload counts as "do not hide".
		return Boolean.TRUE.equals(getUserInfo());
	}

	@Override
	@NonNull
	public int getId() {
		return R.string.event_hide_banner;
	}

}
