/*
 * Wraps a caller's listener around a UDID login and handles two server error codes before passing
 * results on. Code 500024 creates the account and then logs in, through CreateThenLoginListener.
 * Code 500022 is logged with the udid and the login is retried once. Any other result, success or
 * error, goes straight to the wrapped listener.
 */
package com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;

import org.json.JSONObject;

class AuthenticationRetryListener implements Authentication.AuthenticationListener
{

    final Authentication.AuthenticationListener listener;
    final AuthenticationUDID authentication;

    AuthenticationRetryListener(AuthenticationUDID authentication, Authentication.AuthenticationListener listener)
    {
        this.authentication = authentication;
        this.listener = listener;
    }

    @Override
    public void didFinishAuthentication(JSONObject responseJSON, KaPlatformUser user, KaServerError error)
    {
        if (error != null)
        {
            // No account for this udid yet: create one, then log in
            if (error.getErrorCode() == 500024)
            {
                // Passing this lets the follow-up listener reach both the UDID authentication and
                // the caller's listener.
                authentication.create(new CreateThenLoginListener(this));
                return;
            }
            else if (error.getErrorCode() == 500022)
            {

                KaErrorLog.getSharedInstance().logError(
                        "Authentication error warning: Let JD know!",
                        "udid=" + authentication.udid
                );

                // The retry uses the caller's listener, not this wrapper, so a second error of
                // either code is passed through instead of looping.
                authentication.login(listener);
                return;
            }
        }

        listener.didFinishAuthentication(responseJSON, user, error);
    }
}
