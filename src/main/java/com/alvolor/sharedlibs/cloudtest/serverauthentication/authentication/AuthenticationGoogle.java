/*
 * Signs the current Google account in to a game server: it logs in, creates an account, or links
 * the account to an existing server user, each by building a KaRequest with the app name, Google
 * player id and auth code and passing it to KaAuthenticator. The public methods login, create and
 * linkPlayer share one pattern. When an access token is held, they send it and pass any server
 * error to handleError, which decides whether the same request is sent once more. Otherwise they
 * ask GoogleManagerV2 for a fresh auth code, ask a second time after ten seconds if no account
 * came back, and then send without a token. The accessToken field is shared state:
 * refreshAccessToken writes it, and some error paths set it to null so the next attempt sends no
 * token. authenticate wraps login with extra handling of some error codes.
 */
package com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication;

import android.os.Handler;

import com.alvolor.sharedlibs.cloudtest.Interface.ErrorHandler;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.cloudtest.kaAuthentication.KaAuthenticator;
import com.alvolor.sharedlibs.cloudtest.kaAuthentication.Request.KaUserGlobalData;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.cloudtest.serverauthentication.ServerAuthenticationManager;
import com.alvolor.sharedlibs.google.GoogleAccountData;
import com.alvolor.sharedlibs.google.GoogleLoginListener;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationGoogle extends Authentication {

    /**
     * Starts as the empty string, not null, so hasAccessToken is true from the start and the first
     * login, create or linkPlayer takes the token path and sends the empty string as
     * accessTokenJson.
     */
    private String accessToken = "";
    /**
     * Stays the empty string until a refreshAccessToken result carries a refreshToken entry.
     */
    private String refreshToken = "";

    /**
     * Needs a user with both kaUserId and authToken and account data with an id. If the user check
     * fails it reports code 10002, and if the account check fails it reports code 10001. In both
     * cases the listener is called at once with null data and a null user, and no request is sent.
     */
    private void linkGoogleAccount(String accessTokenJson, final KaPlatformUser user, boolean force, final GoogleAccountData accountData, final AuthenticationListener listener) {
        if (user.kaUserId != null && user.authToken != null) {
            if (accountData != null && accountData.id != null) {
                KaRequest kaRequest = new KaRequest();
                String serverUrl = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NjIxNjg3NEIyMDUxNzY1NUEz\n                                                                      NjBFNTJFQTg5MzlDNzZFM0YzMDIxOUY0NUVERUYzQUJEMzE3NTZFQzVFOEE4Qw==";
                kaRequest.setUrl(serverUrl);
                kaRequest.addParameters("appName", mAppName);
                kaRequest.addParameters("kaUserId", user.kaUserId);
                kaRequest.addParameters("authToken", user.authToken);
                kaRequest.addParameters("googlePlayerId", accountData.id);
                kaRequest.addParameters("googleAuthCode", accountData.auth);
                // accessTokenJson is null on the auth-code path, and then the parameter is left
                // out of the request.
                if(accessTokenJson != null) {
                    kaRequest.addParameters("accessTokenJson", accessTokenJson);
                }
                // When force is false, the parameter is left out rather than sent with another
                // value.
                if (force == true) kaRequest.addParameters("force", "1");
                // Linking passes kaUserId to setKeyHash, while create, login and
                // refreshAccessToken pass googlePlayerId.
                kaRequest.setKeyHash("kaUserId");
                KaAuthenticator.linkAuthWithGoogle(kaRequest, user, new KaAuthenticator.kaAuthenticatorListener() {
                    @Override
                    public void onAuthenticationComplete(JSONObject dataTeamData, KaPlatformUser user_, KaServerError error_) {
                        // On success, the Google display name and the GOOGLE auth type are written
                        // onto the returned user. They are copied to the local player only when
                        // its kaUserId equals the returned one, so linking some other user leaves
                        // the local player untouched.
                        if (error_ == null) {
                            user_.name = accountData.name;
                            user_.authType = ServerAuthenticationManager.AuthenticationType.GOOGLE.name();
                            KaPlatformUser localPlayer = KaPlatformUser.getLocalPlayer();
                            if (localPlayer != null) {
                                if (user_.kaUserId != null && localPlayer.kaUserId != null && localPlayer.kaUserId.equals(user_.kaUserId)) {
                                    localPlayer.name = user_.name;
                                    localPlayer.authType = user_.authType;
                                }
                            }
                        }
                        // Called on success and failure alike, passing through the server's data
                        // and error unchanged.
                        listener.didFinishAuthentication(dataTeamData, user_, error_);
                    }
                });
            } else {
                com.alvolor.sharedlibs.utils.Log.e("AuthGoogle", "LINK PLAYER NULL ");
                listener.didFinishAuthentication(null, null, new KaServerError(10001, "google not logged in"));
            }
        } else {
            com.alvolor.sharedlibs.utils.Log.e("AuthGoogle", "LINK PLAYER NULL ");
            listener.didFinishAuthentication(null, null, new KaServerError(10002, "user error"));
        }
    }

    /**
     * Null account data is reported as a user cancellation with code 2. Unlike login and link,
     * accountData.id is not checked before the request is built.
     */
    private void createGoogleAccount(String accessTokenJson, final GoogleAccountData accountData, final AuthenticationListener listener) {
        if (accountData == null) {
            com.alvolor.sharedlibs.utils.Log.e("AuthGoogle", "CREATE GOOGLE DATA NULL");
            listener.didFinishAuthentication(null, null, new KaServerError(2, "User cancelled"));
            return;
        }

        // The auth type is sent inside a JSON string built by KaUserGlobalData, rather than as a
        // separate parameter.
        KaUserGlobalData userGlobalData = new KaUserGlobalData();
        userGlobalData.setAuthType(ServerAuthenticationManager.AuthenticationType.GOOGLE.name());

        KaRequest kaRequest = new KaRequest();
        kaRequest.addParameters("appName", mAppName);
        kaRequest.addParameters("googlePlayerId", accountData.id);
        kaRequest.addParameters("googleAuthCode", accountData.auth);
        kaRequest.addParameters("googlePlayerName", accountData.name);
        kaRequest.addParameters("userGlobalData", userGlobalData.getJsonString());
        if(accessTokenJson != null) {
            kaRequest.addParameters("accessTokenJson", accessTokenJson);
        }
        kaRequest.setKeyHash("googlePlayerId");
        String serverUrl = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0MzhEODY2NTgxNTc3Mzc0MjUy\n                                                                      NzIwODBCODUxODg0MTQyQjY5MTdDQkFFQkJBM0M1REUyQzVDOTQ0OEVFOEM5Ng==";
        kaRequest.setUrl(serverUrl);
        KaAuthenticator.create(kaRequest, new KaAuthenticator.kaAuthenticatorListener() {
            @Override
            public void onAuthenticationComplete(JSONObject dataTeamData, KaPlatformUser user, KaServerError error) {
                // Copies each optional key of the result object onto the user. A JSONException,
                // such as when result is not an object or expire is not a number, is reported as
                // code 2 with the exception message. The return stops a second listener call.
                try {
                    if (dataTeamData != null && error == null) {
                        if (dataTeamData.has("result")) {
                            JSONObject result = dataTeamData.getJSONObject("result");
                            if (result.has("googlePlayerName"))
                                user.name = result.getString("googlePlayerName");

                            if (result.has("googleAuthCode"))
                                user.setAuthToken(result.getString("googleAuthCode"));

                            if (result.has("expire"))
                                user.expiration = result.getLong("expire");

                            if (result.has("timestamp"))
                                user.lastLoginDateString = result.getString("timestamp");
                        }
                    }
                } catch (JSONException e) {
                    listener.didFinishAuthentication(dataTeamData, user, new KaServerError(2, e.getMessage()));
                    Log.e("AuthGoogle", e.getMessage());
                    return;
                }
                // When the data is null or an error came back, the data, user and error reach the
                // listener as received.
                listener.didFinishAuthentication(dataTeamData, user, error);
            }
        });
    }

    /**
     * True for any non-null token, including the initial empty string. Only handleError and
     * refreshAccessToken change accessToken.
     */
    private boolean hasAccessToken() {
        return accessToken != null;
    }

    /**
     * Same request shape as create, without the player name. The reply keys read here are name and
     * token, while create reads googlePlayerName and googleAuthCode. A missing account or id is
     * reported as code 10001 without sending anything.
     */
    private void loginGoogleAccount(String accessTokenJson, final GoogleAccountData accountData, final AuthenticationListener listener) {
        if (accountData != null && accountData.id != null) {
            KaRequest kaRequest = new KaRequest();
            kaRequest.addParameters("appName", mAppName);
            kaRequest.addParameters("googlePlayerId", accountData.id);
            kaRequest.addParameters("googleAuthCode", accountData.auth);
            if(accessTokenJson != null) {
                kaRequest.addParameters("accessTokenJson", accessTokenJson);
            }
            kaRequest.setKeyHash("googlePlayerId");
            String serverUrl = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0QThGOTcxMzk4RUE4REZFQ0FG\n                                                                      QTIzQTNFOUIyNzI0MjE1NTNFMTMwRkM3Qzc1NkY2MThBRDlFMTI0MUNBNTEyQQ==";
            kaRequest.setUrl(serverUrl);
            KaAuthenticator.login(kaRequest, new KaAuthenticator.kaAuthenticatorListener() {
                @Override
                public void onAuthenticationComplete(JSONObject dataTeamData, KaPlatformUser user, KaServerError error) {
                    // A JSON parse error here is only logged. The user is still tagged GOOGLE and
                    // the listener gets the original null error, so a partly read result still
                    // counts as success.
                    if (dataTeamData != null && error == null) {
                        try {
                            if (dataTeamData.has("result")) {
                                JSONObject result = dataTeamData.getJSONObject("result");
                                if (result.has("name"))
                                    user.name = result.getString("name");

                                if (result.has("token"))
                                    user.setAuthToken(result.getString("token"));

                                if (result.has("expire"))
                                    user.expiration = result.getLong("expire");

                                if (result.has("timestamp"))
                                    user.lastLoginDateString = result.getString("timestamp");

                            }
                        } catch (JSONException e) {
                            Log.e("AuthGoogle", e.getMessage(), e);
                        }
                        // Set whenever the server reported no error and sent data, even if the
                        // result key was absent.
                        user.authType = ServerAuthenticationManager.AuthenticationType.GOOGLE.name();
                    }
                    listener.didFinishAuthentication(dataTeamData, user, error);
                }
            });
        } else {
            com.alvolor.sharedlibs.utils.Log.e("AuthGoogle", "LOGIN GOOGLE DATA NULL");
            listener.didFinishAuthentication(null, null, new KaServerError(10001, "google not logged in"));
        }
    }

    /**
     * Checks that a Google account with an id is present, then runs login and sorts its outcome by
     * error code. For example, a 500022 reply logs the account and calls login again, and a 500030
     * reply is passed through without local logging.
     */
    @Override
    public void authenticate(final AuthenticationListener listener) {

        final GoogleAccountData accountData = GoogleManagerV2.getCurrentAccountData();
        // Fails fast with code 10001 so login never starts without an account id.
        if (accountData == null || accountData.id == null) {
            com.alvolor.sharedlibs.utils.Log.e("AuthGoogle", "authenticate GOOGLE DATA NULL");
            listener.didFinishAuthentication(null, null, new KaServerError(10001, "google not logged in"));
            return;
        }

        login(new AuthenticationListener() {
            @Override
             public void didFinishAuthentication(JSONObject dataTeamData, KaPlatformUser user, KaServerError error) {
                // Error codes are only inspected when the reply has both data and an error. An
                // error with null data falls through to the else branch below.
                if(dataTeamData != null && error != null)
                {
                 // The account id and auth code are sent to KaErrorLog, then login runs again with
                 // the caller's listener. Each further 500022 reply repeats this, since no attempt
                 // count is kept.
                 if (error.getErrorCode() == 500022) {
                     GoogleAccountData googleAccountData = accountData;
                     String message = "googleId:" + googleAccountData.id + ",googleAuthCode:" + googleAccountData.auth;
                     KaErrorLog.getSharedInstance().logError("Authentication error warning: Let AB know!", message);
                     login(listener);
                 } else if (error.getErrorCode() == 500030) {
                     // Passed straight through, without the local log line that other codes get.
                     listener.didFinishAuthentication(dataTeamData, user, error);
                 } else {
                     com.alvolor.sharedlibs.utils.Log.e("AuthGoogle", "login error : " + error.getErrorCode() + " " + error.getErrorMessage());

                     listener.didFinishAuthentication(dataTeamData, user, error);
                 }
             }
                 else {
                    // The user is tagged GOOGLE only when both user and error are non-null, which
                    // here means an error that came with null data.
                    if (user != null && error != null) {
                        user.authType = ServerAuthenticationManager.AuthenticationType.GOOGLE.name();
                    }
                    listener.didFinishAuthentication(dataTeamData, user, error);
                }
            }
        });


    }

    /**
     * On the token path, an error goes to handleError. If it reports resolved, createGoogleAccount
     * runs once more with the caller's own listener, so an error from that second try is not
     * handled again.
     */
    @Override
    public void create(final AuthenticationListener listener)
    {
        if(hasAccessToken())
        {
            createGoogleAccount(accessToken, GoogleManagerV2.getCurrentAccountData(), new AuthenticationListener() {
                @Override
                public void didFinishAuthentication(final JSONObject dataTeamData, final KaPlatformUser user, final KaServerError error_) {
                    if(error_ != null)
                    {
                        handleError(error_, new ErrorHandler() {
                            @Override
                            public void onResolveError(boolean resolved) {
                                if(!resolved)
                                {
                                    listener.didFinishAuthentication(dataTeamData, user, error_);
                                }
                                else
                                {
                                    // Sends accessToken as handleError left it. After code 500033,
                                    // or a failed refresh, it is null, so the retry leaves out
                                    // accessTokenJson.
                                    createGoogleAccount(accessToken, GoogleManagerV2.getCurrentAccountData(), listener);
                                }

                            }
                        });
                    }
                    else
                    {
                        listener.didFinishAuthentication(dataTeamData, user, error_);
                    }
                }
            });
        }
        else
        {
            // Without a token, a fresh auth code is fetched first. The success flag is ignored;
            // only accountFetched decides whether to wait and try again.
            GoogleManagerV2.refreshAuthCode(new GoogleLoginListener() {
                @Override
                public void onGoogleAccountDataFetched(boolean success, boolean accountFetched, GoogleAccountData accountData) {
                    // Only one extra fetch is made after ten seconds. Whatever it returns goes to
                    // createGoogleAccount, where null account data ends as the code 2 cancellation
                    // error.
                    if(!accountFetched)
                    {
                        //retry once more
                        Handler handler = new Handler();

                        final int delay = 10 * 1000; //milliseconds

                        handler.postDelayed(new Runnable(){
                            public void run(){
                                GoogleManagerV2.refreshAuthCode(new GoogleLoginListener() {
                                    @Override
                                    public void onGoogleAccountDataFetched(boolean success, boolean accountFetched, GoogleAccountData accountData) {
                                        createGoogleAccount(null, accountData, listener);
                                    }
                                });
                            }
                        }, delay);
                    }
                    else
                    {
                        createGoogleAccount(null, accountData, listener);
                    }
                }
            });

        }
    }

    /**
     * Turns a server error into a retry decision, delivered later through onResolveError. Codes
     * 500033 and 500032 always end in true, after a ten second wait or a token refresh. Every
     * other code gets false at once, and the caller then passes the original error on.
     */
    public void  handleError(final KaServerError error, final ErrorHandler handler)
    {
        switch (error.getErrorCode())
        {
            // Waits ten seconds, then clears accessToken before reporting resolved, so the retry
            // is sent without accessTokenJson.
            case 500033: {
                Handler handlerWait = new Handler();
                final int delay = 10 * 1000; //milliseconds
                handlerWait.postDelayed(new Runnable(){
                    public void run(){
                        accessToken = null;
                        handler.onResolveError(true);
                    }
                }, delay);

                break;
            }
            // Asks the server for a new access token using the current account's id and auth code.
            // On success it resolves at once with the refreshed accessToken. On failure it clears
            // the token and resolves after ten seconds.
            case 500032:
                GoogleAccountData googleAccountData = GoogleManagerV2.getCurrentAccountData();
                if(googleAccountData != null)
                {
                    refreshAccessToken(googleAccountData.id, googleAccountData.auth, new AuthenticationListener() {
                        @Override
                        public void didFinishAuthentication(JSONObject dataTeamData, KaPlatformUser user, KaServerError error_refresh) {
                            if(error_refresh != null)
                            {
                                // Cleared at once, before the ten second wait, so a call that
                                // reads accessToken in the meantime sees null.
                                accessToken = null;
                                Handler handlerWait = new Handler();
                                final int delay = 10 * 1000; //milliseconds
                                handlerWait.postDelayed(new Runnable(){
                                    public void run(){
                                        handler.onResolveError(true);
                                    }
                                }, delay);

                            }
                            else
                            {
                                handler.onResolveError(true);
                            }
                        }
                    });
                }
                else
                {
                    // With no account data, no refresh is possible, so this follows the same wait,
                    // clear and resolve steps as 500033.
                    Handler handlerWait = new Handler();
                    final int delay = 10 * 1000; //milliseconds
                    handlerWait.postDelayed(new Runnable(){
                        public void run(){
                            accessToken = null;
                            handler.onResolveError(true);
                        }
                    }, delay);
                }

                break;
            default:
                // Not resolved: callers forward the error they already hold.
                handler.onResolveError(false);
                break;
        }
    }

    /**
     * Follows the same token or auth-code flow as create. The parameters are final because the
     * retry callbacks capture them and reuse the same user and force flag.
     */
    public void linkPlayer(final KaPlatformUser user, final boolean force, final AuthenticationListener listener) {
        if(hasAccessToken())
        {
            linkGoogleAccount(accessToken, user, force, GoogleManagerV2.getCurrentAccountData(), new AuthenticationListener() {
                @Override
                public void didFinishAuthentication(JSONObject dataTeamData, KaPlatformUser user_, KaServerError error_) {
                    if(error_ != null) {
                        handleError(error_, new ErrorHandler() {
                            @Override
                            public void onResolveError(boolean resolved) {
                                if(!resolved)
                                {
                                    listener.didFinishAuthentication(dataTeamData, user_, error_);
                                }
                                else {
                                    // The retry reads the current account data again and uses the
                                    // caller's listener, so a second error goes straight to the
                                    // caller.
                                    linkGoogleAccount(accessToken, user, force, GoogleManagerV2.getCurrentAccountData(), listener);
                                }
                            }
                        });
                    }
                    else
                    {
                        listener.didFinishAuthentication(dataTeamData, user_, error_);
                    }
                }
            });
        }
        else {
            GoogleManagerV2.refreshAuthCode(new GoogleLoginListener() {
                @Override
                public void onGoogleAccountDataFetched(boolean success, boolean accountFetched, GoogleAccountData accountData) {
                    // One extra auth-code fetch after ten seconds. Its result goes to
                    // linkGoogleAccount, which reports code 10001 if no account id came back.
                    if (!accountFetched) {
                        //retry once more
                        Handler handler = new Handler();

                        final int delay = 10 * 1000; //milliseconds

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                GoogleManagerV2.refreshAuthCode(new GoogleLoginListener() {
                                    @Override
                                    public void onGoogleAccountDataFetched(boolean success, boolean accountFetched, GoogleAccountData accountData) {
                                        linkGoogleAccount(null, user, force, accountData, listener);
                                    }
                                });
                            }
                        }, delay);
                    } else {
                        linkGoogleAccount(null, user, force, accountData, listener);
                    }
                }
            });
        }
    }

    /**
     * Follows the same token or auth-code flow as create. authenticate calls it, and it calls
     * itself again after a 500022 reply.
     */
    @Override
    public void login(final AuthenticationListener listener) {
        if(hasAccessToken())
        {
            loginGoogleAccount(accessToken, GoogleManagerV2.getCurrentAccountData(), new AuthenticationListener() {
                @Override
                public void didFinishAuthentication(JSONObject dataTeamData, KaPlatformUser user, KaServerError error) {
                    if(error != null) {
                        handleError(error, new ErrorHandler() {
                            @Override
                            public void onResolveError(boolean resolved) {
                                if (!resolved) {
                                    listener.didFinishAuthentication(dataTeamData, user, error);
                                } else {
                                    // Uses accessToken as handleError left it, either refreshed or
                                    // null, and fresh account data.
                                    loginGoogleAccount(accessToken, GoogleManagerV2.getCurrentAccountData(), listener);
                                }
                            }
                        });
                    }
                    else
                    {
                        listener.didFinishAuthentication(dataTeamData, user, error);
                    }
                }
            });
        }
        else
        {
            GoogleManagerV2.refreshAuthCode(new GoogleLoginListener() {
                @Override
                public void onGoogleAccountDataFetched(boolean success, boolean accountFetched, GoogleAccountData accountData) {
                    // A second fetch after ten seconds. Null or id-less account data from it ends
                    // as code 10001 in loginGoogleAccount.
                    if(!accountFetched)
                    {
                        //retry once more
                        Handler handler = new Handler();

                        final int delay = 10 * 1000; //milliseconds

                        handler.postDelayed(new Runnable(){
                            public void run(){
                                GoogleManagerV2.refreshAuthCode(new GoogleLoginListener() {
                                    @Override
                                    public void onGoogleAccountDataFetched(boolean success, boolean accountFetched, GoogleAccountData accountData) {
                                        loginGoogleAccount(null, accountData, listener);
                                    }
                                });
                            }
                        }, delay);
                    }
                    else
                    {
                        loginGoogleAccount(null, accountData, listener);
                    }
                }
            });
        }
    }

    /**
     * Sends the account id and auth code, and on success stores the returned tokens. Each token is
     * written only if its key is present, so a reply without accessToken keeps the previous value,
     * which may be null. The listener always gets a null user, the raw data and the server error,
     * even after a parse exception.
     */
    public void refreshAccessToken(String googlePlayerId, String googleAuthCode, final AuthenticationListener listener) {
        KaRequest kaRequest = new KaRequest();
        kaRequest.addParameters("appName", mAppName);
        kaRequest.addParameters("googlePlayerId", googlePlayerId);
        kaRequest.addParameters("googleAuthCode", googleAuthCode);
        kaRequest.setKeyHash("googlePlayerId");

        String serverUrl = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                                  NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0QUM1MTFERTg0MDBBOTg2MUVD\n                                                                                  N0NGMjMyN0EzRDg1NTE4NzM4NzdDNTU0OTBCODYyQzdERjgyMTJDMjVDNEFFNUQxNEIwRURBOEJB\n                                                                                  MjdGRTE1QzBENEZDRjY5ODg5OUY1";
        kaRequest.setUrl(serverUrl);
        KaAuthenticator.getGoogleAccessToken(kaRequest, new KaAuthenticator.kaAuthenticatorListener() {
            @Override
            public void onAuthenticationComplete(JSONObject dataJSON, KaPlatformUser user, KaServerError error) {
                if (error != null) {
                    Log.e("AuthGoogle", "ERROR " + error.getErrorCode() + " "  + error.getErrorMessage());
                } else {
                    try {
                        // The data is read without a null check whenever the server reported no
                        // error.
                        if (dataJSON.has("result")) {
                            JSONObject result = dataJSON.getJSONObject("result");
                            if (result.has("accessToken"))
                                accessToken = result.getString("accessToken");
                            if (result.has("refreshToken"))
                                refreshToken = result.getString("refreshToken");
                        }
                        Log.e("AuthGoogle", "access token refreshed");

                    } catch (JSONException e) {
                        Log.e("AuthGoogle", "refresh token exception", e);
                    }
                }
                // Reached on every path, so handleError's callback always runs after a refresh
                // attempt.
                listener.didFinishAuthentication(dataJSON, null, error);
            }
        });
    }
}
