package com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;

import org.json.JSONObject;

/**
 * Base of the server authentications (UDID, Google, Facebook): create an account, log in, or
 * authenticate (log in, creating the account when needed) for the app named by setAppName.
 */
public abstract class Authentication {

    /**
     * Told once per call: the server's answer (may be null), the player it concerns and the error,
     * null on success.
     */
    public interface AuthenticationListener {
        void didFinishAuthentication(JSONObject response, KaPlatformUser user, KaServerError error);
    }

    protected String mAppName;

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * @return true when the local player holds a server id and an auth token
     */
    public boolean isAuthenticated() {
        KaPlatformUser localPlayer = KaPlatformUser.getLocalPlayer();
        return localPlayer.kaUserId != null && localPlayer.authToken != null;
    }

    public abstract void authenticate(AuthenticationListener listener);

    public abstract void login(AuthenticationListener listener);

    protected abstract void create(AuthenticationListener listener);
}
