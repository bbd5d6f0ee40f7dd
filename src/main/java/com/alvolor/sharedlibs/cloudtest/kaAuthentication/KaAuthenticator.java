/*
 * Sends authentication requests built as KaRequest objects through the shared request limiter and
 * reports each outcome to a kaAuthenticatorListener together with a platform user. Every public
 * method reads the URL, flag and signed parameters from the request and hands them to postRequest,
 * whose handler turns the HTTP result into a JSONObject and a KaServerError. create and login also
 * copy fields from the response's result object into the local player before the listener runs.
 * The other methods pass either the caller's user or the local player through unchanged.
 */
package com.alvolor.sharedlibs.cloudtest.kaAuthentication;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.cloudtest.kaAuthentication.Request.KaUserGlobalData;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.kahttploopjrequestlimiter.KaHttpLoopJRequestLimiter;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaAuthenticator
{
    /**
     * Receives the raw response, the user the call applies to, and an error that is null when
     * neither the transport nor the server reported one.
     */
    public interface kaAuthenticatorListener
    {
        void onAuthenticationComplete(JSONObject response, KaPlatformUser user, KaServerError error);
    }


    /**
     * Turns one HTTP result into a response and error pair for requestListener and calls it once
     * for that result.
     */
    private static void postRequest(String urlObfuscated, boolean isObfuscated, HashMap parameters, final KaRequest.RequestListener requestListener)
    {
        KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler requestResponseHandler = new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler()
        {
            @Override
            public void onHttpRequestComplete(boolean success, int httpStatusCode, String responseString, Object headers)
            {
                JSONObject response = null;
                KaServerError error = null;
                try
                {
                    // A failed request or a null body gives a null response and an error carrying
                    // the HTTP status with the message no internet. A parsed body that contains an
                    // error key is still passed on, together with the error built from that
                    // object.
                    if(success&&responseString!=null)
                    {
                        response = new JSONObject(responseString);
                        if(response.has("error"))
                        {
                            JSONObject errorObject = response.getJSONObject("error");
                            error = new KaServerError(errorObject);
                        }
                    }else
                        error = new KaServerError(httpStatusCode, "no internet");
                    requestListener.onRequestComplete(response, error);

                } catch (JSONException e)
                {
                    // A body that is not valid JSON is reported with code 2 and a null response,
                    // so listeners never receive a partly parsed body.
                    error = new KaServerError(2, e.getMessage());
                    requestListener.onRequestComplete(null, error);
                    Log.e("KaAuthenticator", "JsonException : "+e.getMessage());
                }
            }
        };

        KaHttpLoopJRequestLimiter.getInstance().post(urlObfuscated, isObfuscated, parameters, requestResponseHandler);
    }

    /**
     * Reports the local player, with kaUserId replaced only when the result object carries one.
     */
    public static void create(KaRequest request, final kaAuthenticatorListener listener)
    {
        String url = request.getUrl();
        boolean decrypt = request.shouldDecrypt();
        LinkedHashMap parameters = request.getParameters();

        postRequest(url, decrypt, parameters, new KaRequest.RequestListener() {
            @Override
            public void onRequestComplete(JSONObject response, KaServerError error) {
                KaPlatformUser user = KaPlatformUser.getLocalPlayer();
                // Fields are copied only when a body arrived and no error was reported. Otherwise
                // the listener gets the local player untouched.
                if(response!=null&&error==null) {
                    try {
                        if (response.has("result")) {
                            JSONObject resultObj = response.getJSONObject("result");
                            if(resultObj.has("kaUserId"))
                                user.kaUserId = resultObj.getString("kaUserId");
                        }
                    } catch (JSONException e)
                    {
                        KaServerError jsonError = new KaServerError(2, e.getMessage());
                        listener.onAuthenticationComplete(response, user, jsonError);
                        Log.e("KaAuthenticator", e.getMessage());
                        // Returning here means the listener runs only once for this response, with
                        // the parse error instead of the original one.
                        return;
                    }
                }
                listener.onAuthenticationComplete(response, user, error);
            }
        });
    }

    /**
     * Passes the response and the local player through without reading either.
     */
    public static void getGoogleAccessToken(KaRequest request, final kaAuthenticatorListener listener)
    {
        String url = request.getUrl();
        boolean decrypt = request.shouldDecrypt();
        LinkedHashMap parameters = request.getParameters();

        postRequest(url, decrypt, parameters, new KaRequest.RequestListener() {
            @Override
            public void onRequestComplete(JSONObject response, KaServerError error) {
                KaPlatformUser user = KaPlatformUser.getLocalPlayer();
                listener.onAuthenticationComplete(response, user, error);
            }
        });
    }

    /**
     * Hands back the user the caller supplied, not the local player, and does not modify it.
     */
    public static void linkAuth(KaRequest request, final KaPlatformUser user, final kaAuthenticatorListener listener)
    {
        String url = request.getUrl();
        boolean decrypt = request.shouldDecrypt();
        LinkedHashMap parameters = request.getParameters();

        postRequest(url, decrypt, parameters, new KaRequest.RequestListener() {
            @Override
            public void onRequestComplete(JSONObject response, KaServerError error) {
                listener.onAuthenticationComplete(response, user, error);
            }
        });
    }

    /**
     * Same pass-through as linkAuth: the caller's user is returned as given.
     */
    public static void linkAuthWithGoogle(KaRequest request, final KaPlatformUser user, final kaAuthenticatorListener listener)
    {
        String url = request.getUrl();
        boolean decrypt = request.shouldDecrypt();
        LinkedHashMap parameters = request.getParameters();

        postRequest(url, decrypt, parameters, new KaRequest.RequestListener() {
            @Override
            public void onRequestComplete(JSONObject response, KaServerError error) {
                listener.onAuthenticationComplete(response, user, error);
            }
        });
    }

    /**
     * Like getGoogleAccessToken, this reports the local player without reading the response.
     */
    public static void linkAuthWithUdid(KaRequest request, final kaAuthenticatorListener listener)
    {
        String url = request.getUrl();
        boolean decrypt = request.shouldDecrypt();
        LinkedHashMap parameters = request.getParameters();

        postRequest(url, decrypt, parameters, new KaRequest.RequestListener() {
            @Override
            public void onRequestComplete(JSONObject response, KaServerError error) {
                KaPlatformUser user = KaPlatformUser.getLocalPlayer();
                listener.onAuthenticationComplete(response, user, error);
            }
        });
    }

    /**
     * On a response with no error, fills the local player's id, token, expiry, name and global
     * data from the result object.
     */
    public static void login(KaRequest request, final kaAuthenticatorListener listener)
    {
        String url = request.getUrl();
        boolean decrypt = request.shouldDecrypt();
        LinkedHashMap parameters = request.getParameters();

        postRequest(url, decrypt, parameters, new KaRequest.RequestListener() {
            @Override
            public void onRequestComplete(JSONObject response, KaServerError error) {
                KaPlatformUser user = KaPlatformUser.getLocalPlayer();
                if (response != null && error == null) {
                    try {
                        if (response.has("result")) {
                            JSONObject result = response.getJSONObject("result");
                            // kaUserId is required. If it is missing, getString throws and no
                            // later field is set, but the exception is only logged, and the
                            // listener still receives the original null error with a partly filled
                            // user.
                            user.kaUserId = result.getString("kaUserId");
                            if (result.has("token"))
                                user.authToken = result.getString("token");
                            if (result.has("expire"))
                                user.expiration = result.getLong("expire");
                            if (result.has("name"))
                                user.name = result.getString("name");
                            if (result.has("userGlobalData")) {
                                // The global data value is read as a string and parsed again into
                                // an object. When it is absent, an empty KaUserGlobalData is
                                // stored, so the field is never null after a result object is
                                // read.
                                JSONObject userGlobalDataObj = new JSONObject(result.getString("userGlobalData"));
                                user.userGlobalData = new KaUserGlobalData().initWithJSON(userGlobalDataObj);
                            } else {
                                Log.e("KaAuthenticator", "NO USER GLOBAL DATA!!!!");
                                user.userGlobalData = new KaUserGlobalData();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("KaAuthenticator", e.getMessage(), e);
                    }

                }
                listener.onAuthenticationComplete(response, user, error);
            }
        });
    }

    /**
     * Posts without a listener: the response and any error are discarded.
     */
    public static void updateUserName(KaRequest request)
    {
        String url = request.getUrl();
        boolean decrypt = request.shouldDecrypt();
        LinkedHashMap parameters = request.getParameters();
        postRequest(url, decrypt, parameters, new  KaRequest.RequestListener() {
            @Override
            public void onRequestComplete(JSONObject response, KaServerError error) {

            }
        });
    }
}
