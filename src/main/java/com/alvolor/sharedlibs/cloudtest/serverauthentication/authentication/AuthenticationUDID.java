/*
 * Authenticates an account tied to a device udid and password for mAppName; udid and password are
 * public fields that must be set before any call. authenticate starts with login wrapped in
 * AuthenticationRetryListener, which may call create and then login again. Each request method
 * fills a KaRequest with parameters, a key-hash field name and a fixed URL string, sends it
 * through KaAuthenticator, and forwards the callback to the given listener.
 */
package com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.cloudtest.kaAuthentication.KaAuthenticator;
import com.alvolor.sharedlibs.cloudtest.kaAuthentication.Request.KaUserGlobalData;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.cloudtest.serverauthentication.ServerAuthenticationManager;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationUDID extends Authentication
{
	public String password;
	public String udid;

	@Override
	public void authenticate(final AuthenticationListener listener)
	{
		this.login(new AuthenticationRetryListener(this, listener));
	}

	@Override
	public void create(final AuthenticationListener listener)
	{
		KaUserGlobalData kaUserGolbalData = new KaUserGlobalData();
		// The new account's global data records the UDID authentication type by enum name.
		kaUserGolbalData.setAuthType(ServerAuthenticationManager.AuthenticationType.UDID.name());

		KaRequest request = new KaRequest();
		request.addParameters("appName", mAppName);
		request.addParameters("udid", udid);
		request.addParameters("password", password);
		request.addParameters("name", "Player");
		request.addParameters("userGlobalData", kaUserGolbalData.getJsonString());
		// create and login use udid as the key-hash field; linkPlayer uses kaUserId.
		request.setKeyHash("udid");
		request.setUrl("NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
				"                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NENGQUQ4MTMyRThBMTA1NjhG\n" +
				"                                                                      QTNGQzdCQjNDMkY2OEY4NzhGQ0ExRTcxODUyNkNBQkZFRTYxMTk0M0EyQjQwMA==");
		
		KaAuthenticator.create(request, new KaAuthenticator.kaAuthenticatorListener(){

			@Override
			public void onAuthenticationComplete(JSONObject responseJSON, KaPlatformUser user, KaServerError error) {
			    
                try
                {
                    // kaUserId is taken from the result object only when there is no error and a
                    // result key exists; otherwise the user keeps what KaAuthenticator supplied.
                    if(error==null && responseJSON!=null){
                        if (responseJSON.has("result"))
                        {
                            JSONObject responseDict = responseJSON.getJSONObject("result");
                            user.kaUserId = responseDict.getString("kaUserId");
                        }
                    }
                }
                catch(JSONException e)
                {
                    // A parse failure becomes error code 2 with the exception message, so the
                    // listener sees a failure even if the server reported success.
                    error = new KaServerError(2, e.getMessage());
                    Log.e("AuthUDID", e.getMessage(), e);
                }
                // Set on every path, success or error, just before the listener is told.
                user.authType = "UDID";
                listener.didFinishAuthentication(responseJSON, user, error);
			}
			
		});
	}

	/**
	 * Links the old player's account to this udid by sending its kaUserId and authToken with force
	 * set to 1; the result is forwarded unchanged.
	 */
	public void linkPlayer(KaPlatformUser oldPlayer, final AuthenticationListener listener)
	{
		KaRequest request = new KaRequest();
		request.addParameters("appName", mAppName);
		request.addParameters("udid", udid);
		request.addParameters("password", password);
		request.addParameters("kaUserId", oldPlayer.kaUserId);
		request.addParameters("authToken", oldPlayer.authToken);
		request.addParameters("force", "1");
		request.setKeyHash("kaUserId");
		request.setUrl("NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
				"                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NjIxNjg3NEIyMDUxNzY1NUEz\n" +
				"                                                                      NjBFNTJFQTg5MzlDNzY1NzYzQUJBNzJDRTQzQUE5MDg0QUYzMDY3ODA2NjBCNA==");

        try
        {
            KaAuthenticator.linkAuthWithUdid(request, new KaAuthenticator.kaAuthenticatorListener()
            {

                @Override
                public void onAuthenticationComplete(JSONObject responseJSON, KaPlatformUser user, KaServerError error)
                {
                    listener.didFinishAuthentication(responseJSON, user, error);
                }

            });
        }
        catch (NullPointerException npe)
        {
            // A NullPointerException raised while starting the request is logged with the udid and
            // kaUserId, and in that case the listener is never called.
            KaErrorLog.getSharedInstance().logExceptionStack(
                    "udid link player npe",
                    "udid " + udid +
                            "\nkaUserId " + oldPlayer.kaUserId,
                    npe
            );
        }
	}

	@Override
	public void login(final AuthenticationListener listener)
	{
		KaRequest request = new KaRequest();
		request.addParameters("appName", mAppName);
		request.addParameters("udid", udid);
		request.addParameters("password", password);
		request.setKeyHash("udid");
		request.setUrl("NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
				"                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0REM3ODA4RjQ4NzA0QThCRjVC\n" +
				"                                                                      MEZFRjVEOUNDMDE2OUNEM0Q1NTBEQTRGNUI0ODNDQUY0RDQ1MzhCQzNBQjBERQ==");
		
		KaAuthenticator.login(request, new KaAuthenticator.kaAuthenticatorListener(){

			@Override
			public void onAuthenticationComplete(JSONObject responseJSON, KaPlatformUser user, KaServerError error) {
			    listener.didFinishAuthentication(responseJSON, user, error);				
			}
			
		});
	}

}
