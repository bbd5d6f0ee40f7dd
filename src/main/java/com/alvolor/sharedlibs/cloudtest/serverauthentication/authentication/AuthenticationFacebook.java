/*
 * Talks to the authentication server using the device's current Facebook session. create and login
 * read the Facebook id, name and access token from FacebookManager. They put these and mAppName
 * into a KaRequest and hand it to KaAuthenticator, and the outcome goes back to the caller through
 * AuthenticationListener.didFinishAuthentication. login contacts the server only when both an id
 * and a token exist; otherwise it reports a local error straight away. linkPlayer attaches
 * Facebook credentials to an existing KaPlatformUser, and authenticate just runs login.
 */
package com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication;

import com.facebook.AccessToken;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.cloudtest.kaAuthentication.KaAuthenticator;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.facebook.FacebookManager;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationFacebook extends Authentication {

    /**
     * Sends a create request with userGlobalData sent as an empty string. The response is logged
     * when present and then forwarded as is. Unlike loginWithFacebook, none of the result fields
     * are copied onto the user here.
     */
    private void createWithFacebook(String facebookId, String facebookName, String facebookAccessToken, final AuthenticationListener listener){
        KaRequest kaRequest = new KaRequest();
        kaRequest.addParameters("appName", mAppName);
        kaRequest.addParameters("facebookId", facebookId);
        kaRequest.addParameters("facebookName", facebookName);
        kaRequest.addParameters("facebookAccessToken", facebookAccessToken);
        kaRequest.addParameters("userGlobalData", "");

        // The key hash is tied to the facebookId parameter here, whereas linkPlayer ties it to
        // kaUserId.
        kaRequest.setKeyHash("facebookId");
        kaRequest.setUrl("https://www.servers.example/authentication/createWithFacebook.php", false);

        KaAuthenticator.create(kaRequest, new KaAuthenticator.kaAuthenticatorListener() {
            @Override
            public void onAuthenticationComplete(JSONObject parsedResponse, KaPlatformUser kaPlatformUser, KaServerError kaServerError) {
                if(parsedResponse != null)
                    Log.e("QWE", parsedResponse.toString() + "");

                listener.didFinishAuthentication(parsedResponse, kaPlatformUser, kaServerError);
            }
        });
    }
    /**
     * Unlike login, nothing here checks that a profile or token exists, so facebookId,
     * facebookName and facebookAccessToken may each be null when passed on.
     */
    @Override
    protected void create(AuthenticationListener listener) {
        String facebookId = FacebookManager.getCurrentId();
        String facebookName = FacebookManager.getName();
        String facebookAccessToken = null;
        AccessToken accessToken = FacebookManager.getAccessToken();
        if (accessToken != null) {
            facebookAccessToken = accessToken.getToken();
        }

        this.createWithFacebook(facebookId, facebookName, facebookAccessToken, listener);
    }

    /**
     * secondaryParameter is sent as facebookId and thirdParameter as facebookAccessToken, while
     * kaUserId and authToken are read from kaPlatformUser, so that user must be non-null. When
     * force is false the force parameter is left out entirely rather than sent as 0.
     */
    public void linkPlayer(KaPlatformUser kaPlatformUser, String secondaryParameter, String thirdParameter, boolean force, final AuthenticationListener listener){
        KaRequest kaRequest = new KaRequest();
        kaRequest.setUrl("https://www.servers.example/authentication/linkAuthWithFacebook.php", false);

        kaRequest.addParameters("appName", mAppName);
        kaRequest.addParameters("kaUserId", kaPlatformUser.kaUserId);
        kaRequest.addParameters("authToken", kaPlatformUser.authToken);
        kaRequest.addParameters("facebookId", secondaryParameter);
        kaRequest.addParameters("facebookAccessToken", thirdParameter);
        if(force){
            kaRequest.addParameters("force", "1");
        }

        kaRequest.setKeyHash("kaUserId");
        KaAuthenticator.linkAuth(kaRequest, kaPlatformUser, new KaAuthenticator.kaAuthenticatorListener() {
            @Override
            public void onAuthenticationComplete(JSONObject parsedResponse, KaPlatformUser kaPlatformUser, KaServerError kaServerError) {
                listener.didFinishAuthentication(parsedResponse, kaPlatformUser, kaServerError);
            }
        });
    }


    /**
     * Sends a login request and, on an error-free response, copies fields from the server's result
     * object onto the returned KaPlatformUser before passing it on.
     */
    private void loginWithFacebook(String facebookId, String facebookAccessToken, final AuthenticationListener listener){
        KaRequest kaRequest = new KaRequest();
        kaRequest.addParameters("appName", mAppName);
        kaRequest.addParameters("facebookId", facebookId);
        kaRequest.addParameters("facebookAccessToken", facebookAccessToken);

        kaRequest.setKeyHash("facebookId");
        kaRequest.setUrl("https://www.servers.example/authentication/loginWithFacebook.php", false);

        KaAuthenticator.login(kaRequest, new KaAuthenticator.kaAuthenticatorListener() {
            @Override
            public void onAuthenticationComplete(JSONObject parsedResponse, KaPlatformUser kaPlatformUser, KaServerError kaServerError) {

                Log.e("AUTH", "FB LOGIN : " + kaPlatformUser.kaUserId + " " + kaPlatformUser.name);
                // Each of name, token, expire and timestamp is copied only if its key is present,
                // so a missing key leaves that field of the user unchanged.
                if(parsedResponse != null && kaServerError == null){

                    try {
                        if(parsedResponse.has("result")) {
                            JSONObject result = parsedResponse.getJSONObject("result");

                            if(result.has("name")){
                                kaPlatformUser.name = result.getString("name");
                            }

                            if(result.has("token")){
                                kaPlatformUser.setAuthToken(result.getString("token"));
                            }

                            if(result.has("expire")){
                                kaPlatformUser.expiration = result.getLong("expire");
                            }

                            if(result.has("timestamp")){
                                kaPlatformUser.lastLoginDateString = result.getString("timestamp");
                            }
                        }
                    } catch (JSONException jsonException) {
                        // A malformed field is logged and skipped, but fields already copied
                        // before it stay updated and authType is still set below.
                        Log.e("AuthFB", jsonException.getMessage(), jsonException);
                    }

                    // authType becomes FACEBOOK on every error-free response, even when result was
                    // missing or a field failed to parse.
                    kaPlatformUser.authType = "FACEBOOK";
                }

                // The listener is called whether or not the request succeeded, receiving the
                // server error if there was one.
                listener.didFinishAuthentication(parsedResponse, kaPlatformUser, kaServerError);
            }
        });

    }

    /**
     * Both a current profile id and a current access token are required. If either is missing, the
     * server is not contacted and the listener gets a null response, a null user and a
     * KaServerError with code 10003.
     */
    @Override
    public void login(final AuthenticationListener listener) {
        String facebookId = FacebookManager.getCurrentId();
        String facebookAccessToken = null;
        AccessToken accessToken = FacebookManager.getAccessToken();
        if(accessToken != null){
            facebookAccessToken = accessToken.getToken();
        }
        if(facebookId != null && accessToken != null) {
            this.loginWithFacebook(facebookId, facebookAccessToken, listener);
        }
        else{
            KaServerError kaServerError = new KaServerError(10003, "fb not logged in");
            listener.didFinishAuthentication(null, null, kaServerError);
        }
    }

    /**
     * Wraps the caller's listener in a pass-through listener and runs login, so authenticate gives
     * the same results as login.
     */
    @Override
    public void authenticate(final AuthenticationListener listener) {
        login(new AuthenticationListener() {
            @Override
            public void didFinishAuthentication(JSONObject parsedResponse, KaPlatformUser kaPlatformUser, KaServerError kaServerError) {
                listener.didFinishAuthentication(parsedResponse, kaPlatformUser, kaServerError);
            }
        });
    }
}
