/*
 * Wraps the Facebook SDK login behind static entry points on a singleton. initialize must run
 * first; until it does, login, logout and onActivityResult do nothing. The getters read the SDK's
 * current profile and token directly, so they work without it. login registers a callback on the
 * shared CallbackManager and starts a login asking for publish_actions. The host activity must
 * pass its results to onActivityResult for that callback to fire. A successful login, and every
 * logout, is announced by dispatching EventFacebookStateChanged through EagerEventDispatcher.
 */
package com.alvolor.sharedlibs.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;

import java.util.Arrays;

public class FacebookManager {

    public static final String FB_PERMISSION_PUBLISH_ACTIONS = "publish_actions";

    private static FacebookManager instance;

    private CallbackManager callbackManager;

    private ProfileTracker profileTracker;

    private boolean callbackRegistered;

    private void registerLoginCallback() {
        if (this.callbackRegistered) {
            return;
        }

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Profile profile = Profile.getCurrentProfile();
                if (profile == null) {
                    // Profile not loaded yet: wait for it before dispatching the login event
                    FacebookManager.this.profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            // Stopping on the first change means only this one profile update
                            // produces a LOGGED_IN event, and the token read at that moment goes
                            // with it.
                            FacebookManager.this.profileTracker.stopTracking();
                            EagerEventDispatcher.dispatch(new EventFacebookStateChanged(null, newProfile, getAccessTokenString(), EventFacebookStateChanged.FacebookState.LOGGED_IN));
                        }
                    };
                } else {
                    EagerEventDispatcher.dispatch(new EventFacebookStateChanged(null, profile, getAccessTokenString(), EventFacebookStateChanged.FacebookState.LOGGED_IN));
                }
            }

            // Cancel and error dispatch nothing, so event listeners only learn of successful
            // logins.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * Returns null when the SDK has no current token, otherwise the token's string form.
     */
    @Nullable
    public static String getAccessTokenString()
    {
        AccessToken accessToken = getAccessToken();

        if (accessToken == null) {
            return null;
        }

        return accessToken.getToken();

    }
    @Nullable
    public static String getCurrentId()
    {
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile == null) {
            return null;
        } else {
            return currentProfile.getId();
        }
    }

    @Nullable
    public static String getName() {
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile == null) {
            return null;
        } else {
            return currentProfile.getName();
        }
    }

    /**
     * Builds the singleton and its CallbackManager on the first call only; later calls keep the
     * existing instance.
     */
    public static void initialize(Application application)
    {
        if (instance != null) {
            return;
        }

        instance = new FacebookManager();
        instance.callbackManager = CallbackManager.Factory.create();
    }

    public static void login( Activity activity )
    {
        if (instance == null) {
            return;
        }

        instance.registerLoginCallback();

        LoginManager loginManager = LoginManager.getInstance();
        // Only the publish_actions permission is requested, through the publish-permission login
        // flow.
        loginManager.logInWithPublishPermissions(activity, Arrays.asList(FB_PERMISSION_PUBLISH_ACTIONS));
    }

    public static void logout()
    {
        if (instance == null) {
            return;
        }

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
        // Clearing the current token makes getAccessToken, getAccessTokenString and isLoggedIn
        // report no session straight after logout. The LOGGED_OUT event below is dispatched even
        // if no one was logged in.
        AccessToken.setCurrentAccessToken(null);

        EventFacebookStateChanged event = new EventFacebookStateChanged(null, null, null, EventFacebookStateChanged.FacebookState.LOGGED_OUT);
        EagerEventDispatcher.dispatch(event);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (instance == null) {
            return;
        }

        // The registered login callback only runs once the activity result reaches the
        // CallbackManager through this call.
        instance.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Nullable
    public static AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Only checks that a current token object exists; a present profile is not required.
     */
    public static boolean isLoggedIn()
    {
        AccessToken accessToken = getAccessToken();
        return (accessToken != null);
    }
}
