/*
 * Event carrying whether the banner ad is currently showing. The flag is fixed at construction and
 * read through bannerAdIsShowing; the string resource ID is the event's identifier.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;

public class BannerAdStatusUpdateEvent extends Event<Object, Object> {

    private final boolean adShowing;

    public BannerAdStatusUpdateEvent( boolean adShowing ){
        this.adShowing = adShowing;
    }

    public boolean bannerAdIsShowing(){
        return adShowing;
    }

    @Override
    @NonNull
    public int getId() {
        return R.string.event_banner_ad_status_update;
    }

}
