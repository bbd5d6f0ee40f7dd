/*
 * Continues the account-creation branch of AuthenticationRetryListener. A failed create reports
 * its error to the caller's listener, with null response and user. A successful create triggers a
 * login.
 */
package com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;

import org.json.JSONObject;

class CreateThenLoginListener implements Authentication.AuthenticationListener
{
    final AuthenticationRetryListener retryListener;

    CreateThenLoginListener(AuthenticationRetryListener retryListener)
    {
        this.retryListener = retryListener;
    }

    @Override
    public void didFinishAuthentication(JSONObject responseJSON, KaPlatformUser user, KaServerError error)
    {
        if(error != null)
        {
            retryListener.listener.didFinishAuthentication(null, null, error);
        }
        else
        {
            // The login reports to the caller's listener directly, so its errors are not retried
            // again.
            retryListener.authentication.login(retryListener.listener);
        }
    }
}
