// Stand-in for the Facebook SDK's ProfileTracker (Facebook login is not available here): the profile never changes.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);

    public void stopTracking() {
    }
}
