/*
 * An event that carries a change in Facebook login state along with the matching profile and
 * access token string. FacebookManager dispatches it as LOGGED_IN after a successful login, and as
 * LOGGED_OUT with a null profile and null token after logout. Every instance shares one
 * string-resource id through the static getEventId.
 */
package com.alvolor.sharedlibs.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.Profile;
import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.event.Event;

public class EventFacebookStateChanged extends Event {

    public enum FacebookState {
        LOGGED_IN,
        LOGGED_OUT
    }

    @Nullable
    private Profile profile;

    @Nullable
    private String accessToken;

    private FacebookState state;

    public static int getEventId() {
        return R.string.event_facebook_account_state_changed;
    }


    public EventFacebookStateChanged(@Nullable Object source, @Nullable Profile profile, @Nullable String accessToken, @NonNull FacebookState state) {
        super(source, state);
        this.state = state;
        this.profile = profile;
        this.accessToken = accessToken;
    }

    @Nullable
    public Profile getProfile() {
        return profile;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    public FacebookState getState() {
        return state;
    }

    @NonNull
    @Override
    public int getId()
    {
        return getEventId();
    }
}
