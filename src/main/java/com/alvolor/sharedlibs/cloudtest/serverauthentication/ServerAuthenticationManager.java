/*
 * Signs a player in to the game server with either a device id or a Google account, then checks
 * the server's copy of that player's save record against the link data stored on the device. The
 * constructor creates the serializer and an empty save record. After that, dataSource must be set
 * before initialize runs, because initialize reads its delegate and creates both authenticator
 * objects. An authenticate method runs the authenticator, and requestAuthenticationData then
 * fetches the share record. handleAuthResult sends that record to verifyLinkedPlayer or
 * handleStoredData, and these report the outcome through serverAuthenticationManagerListener. The
 * saveData record is shared state: the serializer callback loads it, linking, overwriting and
 * timestamp updates change it, and the serializer persists it after those changes.
 */
package com.alvolor.sharedlibs.cloudtest.serverauthentication;

import android.content.Context;

import com.alvolor.sharedlibs.cloudtest.Interface.CloudAuthenticationDataDelegate;
import com.alvolor.sharedlibs.cloudtest.Interface.ErrorHandler;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.cloudtest.kaAuthentication.KaAuthenticator;
import com.alvolor.sharedlibs.cloudtest.kaMultiplayer.KaMultiplayer;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication.Authentication;
import com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication.AuthenticationGoogle;
import com.alvolor.sharedlibs.cloudtest.serverauthentication.authentication.AuthenticationUDID;
import com.alvolor.sharedlibs.core.EagerServerTimeHandler;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.google.GoogleAccountData;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the serializer listener, so loaded authentication data comes back through
 * didLoadAuthenticaionData.
 */
public class ServerAuthenticationManager implements ServerAuthenticationSerializer.ServerAuthenticationSerializerListener
{
    public static final String LOG_TAG = "ServerAuthManager";

    private Context context;
    /**
     * Must be assigned before initialize, which calls getDelegate on it. authenticateUDID instead
     * checks it for null and does nothing when it is missing.
     */
    public ServerAuthenticationDataSource dataSource;
    /**
     * Every outcome goes to this listener without a null check, so it must be set before any
     * authentication result arrives.
     */
    public ServerAuthenticationManagerListener serverAuthenticationManagerListener;

    private ServerAuthenticationSerializer serializer;
    /**
     * The local link record. It is replaced whole when the serializer reports loaded data, and
     * both verification paths read it.
     */
    private ServerAuthenticationSaveData saveData;

    /**
     * The Android id, read once at construction. It becomes both the UDID login name and the
     * password, and is the fallback name for an unnamed player.
     */
    private String deviceId;

    private String appName;
    /**
     * Set through setLocalPlayer. requestAuthenticationData, fetchSaveData and the verification
     * paths dereference it, so it must be set first.
     */
    private KaPlatformUser localPlayer;

    private AuthenticationGoogle googleAuthentication;
    private AuthenticationUDID udidAuthentication;

    /**
     * The name() strings of these constants are compared as text with the player's stored
     * authentication type, for example "GOOGLE".
     */
    public enum AuthenticationType
    {
        UDID,
        GOOGLE,
        FACEBOOK
    }

    /**
     * Supplies the serializer delegate during initialize and decides whether authenticateUDID does
     * anything.
     */
    public interface ServerAuthenticationDataSource
    {
        boolean isUdidAuthenticationEnabled();
        CloudAuthenticationDataDelegate getDelegate();
    }


    /**
     * The mismatch callbacks pass the server record whenever one was read, so the receiver can
     * pick a side; overwriteLocalData adopts the server's saveId.
     */
    public interface ServerAuthenticationManagerListener
    {
        void authenticationDidSucceed(AuthenticationType authenticationType, String localAccountName);
        void authenticationDidFail(AuthenticationType authenticationType, KaServerError error);
        void saveIdMismatch(JSONObject storedLargeData);
        void authTypeMismatch(AuthenticationType authenticationType);
        void kaUserIdMismatch(String localAccountName, JSONObject storedLargeData);
        void invalidTimeStampError(JSONObject storedLargeData);
    }

    public interface CompletionHandler
    {
        public void onCompletion(KaServerError error);
    }


    public ServerAuthenticationManager(Context context, String appName)
    {
        super();

        this.context = context;
        this.appName = appName;
        // The device id is fixed for the life of this manager.
        this.deviceId = Udid.getAndroidId();
        this.saveData = new ServerAuthenticationSaveData();
        this.serializer = new ServerAuthenticationSerializer();
        // Wiring the listener here means any load the serializer reports updates this object's
        // saveData.
        this.serializer.listener = this;
    }


    public void initialize(String str)
    {
        // The delegate has to be on the serializer before loadData runs. If dataSource is still
        // null, this line throws a NullPointerException.
        this.serializer.setDelegate(this.dataSource.getDelegate());
        this.serializer.loadData(str);

        this.googleAuthentication = new AuthenticationGoogle();
        this.googleAuthentication.setAppName(this.appName);
        this.udidAuthentication = new AuthenticationUDID();
        this.udidAuthentication.setAppName(appName);
        // Both the udid and the password fields get the same device id.
        this.udidAuthentication.password = this.udidAuthentication.udid = this.deviceId;

    }

    public void setLocalPlayer(KaPlatformUser platformUser)
    {
        this.localPlayer = platformUser;
    }


    // Request authentication data from ka server
    public void requestAuthenticationData(final ServerAuthenticationManager.AuthenticationType authenticationType)
    {
        // Without a server user id and an auth token nothing is fetched, and no listener callback
        // fires at all.
        if (this.localPlayer.kaUserId != null && this.localPlayer.authToken != null)
        {
            this.fetchSaveData(authenticationType, new KaMultiplayer.kaMultiplayerListener()
            {
                @Override
                public void onFinish(JSONObject jsonObject, JSONObject share, KaServerError error)
                {
                    if (error != null)
                    {
                        // On a fetch error the shared error handler gets the first try at it. When
                        // it calls back, the fetch is retried once, and the retry's result goes
                        // straight to handleAuthResult, error or not.
                        AuthenticationErrorHandler.getInstance().handleError(error, new ErrorHandler()
                        {
                            @Override
                            public void onResolveError(boolean resolved)
                            {
                                fetchSaveData(authenticationType, new KaMultiplayer.kaMultiplayerListener()
                                {
                                    @Override
                                    public void onFinish(JSONObject jsonObject, JSONObject share, KaServerError error)
                                    {
                                        handleAuthResult(jsonObject, share, authenticationType, error);
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        handleAuthResult(jsonObject, share, authenticationType, error);
                    }
                }
            });
        }
    }

    /*
    Retrieve the user's save data share from the server, keyed by kaUserId
     */
    private void fetchSaveData(final AuthenticationType authenticationType, final KaMultiplayer.kaMultiplayerListener listener)
    {
        // The guard is repeated because the retry path calls this directly. If it fails, the
        // listener is never called.
        if (this.localPlayer.kaUserId != null && this.localPlayer.authToken != null)
        {
            // Asks for the player's own saveData share: the same user id is both the requester and
            // the target, with isFriends set to "1".
            KaRequest request = new KaRequest();
            KaPlatformUser platformUser = KaPlatformUser.getLocalPlayer();
            request.addParameters("appName", this.appName);
            request.addParameters("kaUserId", platformUser.kaUserId);
            request.addParameters("authToken", platformUser.authToken);
            request.addParameters("type", "saveData");
            request.addParameters("getDataForkaUserId", platformUser.kaUserId);
            request.addParameters("isFriends", "1");
            request.setKeyHash("kaUserId");
            // The server record arrives as the second argument and is passed on unchanged.
            KaMultiplayer.getUserShareData(request, new KaMultiplayer.kaMultiplayerListener()
            {
                @Override
                public void onFinish(JSONObject data, JSONObject storedData, KaServerError error)
                {
                    listener.onFinish(data,storedData, error);
                }
            });
        }
    }

    // Handle data returned from ServerAuthenticationSerializer
    @Override
    public void didLoadAuthenticaionData(ServerAuthenticationSaveData saveData, String appID)
    {
        // The loaded record replaces the empty one made by the constructor. A record with no
        // saveId yet takes the supplied appID and is written back at once.
        this.saveData = saveData;
        if (this.saveData.getSaveId() == null)
        {
            this.saveData.setSaveId(appID);
            this.serializer.saveAuthenticationData(this.saveData);
        }
    }


    /**
     * Results that carry an error are reported through authenticationDidFail. A null server record takes the
     * first-contact path in verifyLinkedPlayer; anything else is compared in handleStoredData.
     */
    private void handleAuthResult(JSONObject jsonObject, JSONObject storedLargeData, AuthenticationType authenticationType, KaServerError error)
    {
        if (error == null)
        {
            if (storedLargeData == null)
            {
                verifyLinkedPlayer(authenticationType);
            }
            else
            {
                handleStoredData(storedLargeData, authenticationType);
            }
        }
        else
        {
            this.serverAuthenticationManagerListener.authenticationDidFail(authenticationType, error);
        }
    }


    /**
     * Runs when the server has no record for this user. With no locally linked player, the current
     * player is linked and authentication succeeds. If the linked id equals both the local
     * player's id and lastkaUserId, the auth types decide the outcome. Any other linked id reports
     * kaUserIdMismatch with an empty name and no record.
     */
    private void verifyLinkedPlayer(AuthenticationType authenticationType)
    {
        //If match, authenticationDidSucceed. If not, ask what the user want to do
        if (this.saveData.getLinkedPlayer() != null && this.saveData.getLinkedPlayer().kaUserId != null) // a linked player is stored locally
        {
            if (this.saveData.getLinkedPlayer().kaUserId.equals(this.localPlayer.kaUserId) &&
                this.saveData.getLinkedPlayer().kaUserId.equals(this.saveData.lastkaUserId))
            {
                // A player whose stored type is "UDID" but who requested GOOGLE gets
                // authTypeMismatch rather than success.
                if (this.localPlayer.getAuthenticationType().equals("UDID") &&
                    authenticationType.name().equals("GOOGLE"))
                {
                    this.serverAuthenticationManagerListener.authTypeMismatch(authenticationType);
                }
                else
                if (this.localPlayer.getAuthenticationType().equals("GOOGLE") &&
                    authenticationType.name().equals("GOOGLE"))
                {
                    //create and log in to google again, then request the data again
                    this.createGoogle(new CompletionHandler()
                    {
                        @Override
                        public void onCompletion(KaServerError error)
                        {
                            // Create and login run in order. An error at either step ends the
                            // chain with authenticationDidFail. Success re-enters
                            // requestAuthenticationData, which can reach this branch again if the
                            // server still has no record.
                            if (error != null)
                            {
                                serverAuthenticationManagerListener.authenticationDidFail(AuthenticationType.GOOGLE, error);

                            }
                            else
                            {
                                loginGoogle(new CompletionHandler()
                                {
                                    @Override
                                    public void onCompletion(KaServerError error)
                                    {
                                        if (error != null)
                                        {
                                            serverAuthenticationManagerListener.authenticationDidFail(AuthenticationType.GOOGLE, error);
                                        }
                                        else
                                        {
                                            requestAuthenticationData(AuthenticationType.GOOGLE);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                else
                {
                    // Any other pairing, such as a UDID player requesting UDID, succeeds with an
                    // empty account name.
                    this.serverAuthenticationManagerListener.authenticationDidSucceed(authenticationType, "");
                }
            }
            else
            {
                //kaUserId mismatch between the linked player and the local player
                this.serverAuthenticationManagerListener.kaUserIdMismatch("", null);
            }
        }
        else
        {
            // first time login, simply create link
            this.linkPlayer(this.localPlayer);
            // linkPlayer has already persisted the new link, with lastkaUserId set to the same id,
            // before success is reported.
            this.serverAuthenticationManagerListener.authenticationDidSucceed(authenticationType, "");
        }
    }

    /**
     * Compares a server record with the local link. The record's top-level kaUserId must be
     * present, and after that the decoded userDataS3 fields decide. Success needs the linked id to
     * equal both the decoded kaUserId and lastkaUserId. It then needs either no server saveId, or
     * a matching saveId whose saveTimestamp is not newer than lastUploadTimestamp.
     */
    private void handleStoredData(JSONObject storedLargeData, AuthenticationType authenticationType)
    {
        try
        {
            String kaUserId = null;
            String saveId = null;

            if (storedLargeData.has("kaUserId"))
            {
                kaUserId = storedLargeData.getString("kaUserId");
            }
            // A record without a top-level kaUserId ends here, and no listener callback fires.
            if (kaUserId != null)
            {
                String localAccountName = null; //if user doesnt have nickname, set local accountname as kaUserId
                // Kept on saveData so the decoder below can read it, and so overwriteLocalData can
                // use it later.
                this.saveData.storedLargeData = storedLargeData;
                HashMap map = this.saveData.getUserDataFromStoredLargeData();

                // The top-level id only controls entry to this block. The comparison below uses
                // the id inside the decoded user data, so the variable is cleared first.
                kaUserId = null;
                if (map.get("kaUserId") != null)
                {
                    kaUserId = (String)map.get("kaUserId");
                }
                if (map.get("accountName") != null)
                {
                    localAccountName = (String)map.get("accountName");
                }
                // For example, accountName "" with a decoded kaUserId of "42" gives the local name
                // "42". If both are missing, the name stays null.
                if (localAccountName == null || localAccountName.equals(""))
                {
                    localAccountName = kaUserId; //default
                }
                if (this.saveData.getLinkedPlayer() != null && this.saveData.getLinkedPlayer().kaUserId != null &&
                    this.saveData.getLinkedPlayer().kaUserId.equals(kaUserId) &&
                    this.saveData.getLinkedPlayer().kaUserId.equals(this.saveData.lastkaUserId))
                {
                    // Copies the linked player's auth type onto the local player before any
                    // outcome is chosen.
                    if (this.saveData.getLinkedPlayer().authType != null)
                    {
                        this.localPlayer.authType = this.saveData.getLinkedPlayer().authType;
                    }

                    if (map.get("saveId") != null)
                    {
                        saveId = (String)map.get("saveId");
                    }
                    if (saveId == null) //null means userdata doesnt have saveId yet
                    {
                        this.serverAuthenticationManagerListener.authenticationDidSucceed(authenticationType, localAccountName);
                    }
                    else //server data has a saveId
                    {
                        if (this.saveData.getSaveId() != null && this.saveData.getSaveId().equals(saveId))
                        {
                            // saveTimestamp is read from the decoded user data as a string and
                            // parsed into milliseconds.
                            long kaTimestamp = Long.valueOf((String)map.get("saveTimestamp")).longValue();
                            // For example, a server value of 2000 against a local 1500 reports
                            // invalidTimeStampError, while 1500 against 1500 succeeds.
                            if (kaTimestamp > this.saveData.lastUploadTimestamp)
                            {
                                //same save but local save timestamp is older than loaded data
                                this.serverAuthenticationManagerListener.invalidTimeStampError(storedLargeData);
                            }
                            else
                            {
                                //same saveId and kaUserId, local timestamp is not older
                                this.serverAuthenticationManagerListener.authenticationDidSucceed(authenticationType, localAccountName);
                            }
                        }
                        else
                        {
                            //saveId mismatch
                            this.serverAuthenticationManagerListener.saveIdMismatch(storedLargeData);
                        }
                    }
                }
                else
                {
                    //kaUserId mismatch between the linked player and the server data
                    this.serverAuthenticationManagerListener.kaUserIdMismatch(localAccountName, storedLargeData);
                }
            }
        }
        catch (JSONException e)
        {
            // JSON failures are only logged, so the listener hears nothing for this attempt.
            Log.e(LOG_TAG, "handleAuthRequest json exception " + e.getMessage(), e);
        }
    }


    /**
     * Adopts the saveId from the last server record kept in saveData.storedLargeData, so it only
     * has an effect after handleStoredData has run. If that record has no saveId, the record is
     * still saved with its old id.
     */
    public void overwriteLocalData()
    {
        HashMap map = this.saveData.getUserDataFromStoredLargeData();
        if (map.get("saveId") != null)
        {
            this.saveData.setSaveId((String)map.get("saveId"));
        }
        else
        {
            Log.e(LOG_TAG, "Error overwriteLocalData: saveId = null");
        }
        this.serializer.saveAuthenticationData(this.saveData);
    }


    public void updateAuthenticationData()
    {
        // Uses the server-derived clock. A null date becomes 0, which blocks the update below.
        Date date = EagerServerTimeHandler.currentDate();
        long ms = date != null ? date.getTime() : 0;
        // Only a linked player with an id and a token, plus a known time, advances
        // lastUploadTimestamp. handleStoredData later compares that value with the server's
        // saveTimestamp.
        if (this.saveData.getLinkedPlayer() != null && this.saveData.getLinkedPlayer().kaUserId != null
            && this.saveData.getLinkedPlayer().authToken != null && ms != 0)
        {
            this.saveData.lastUploadTimestamp = ms;
            this.serializer.saveAuthenticationData(this.saveData);
        }
        else
        {
            Log.e(LOG_TAG, "updateAuthenticationData error ");
        }
    }


    /**
     * Passing null clears both the link and lastkaUserId. Either way the record is saved, and
     * lastkaUserId afterwards matches the linked id, which both verification paths check.
     */
    public void linkPlayer(KaPlatformUser linkedPlayer)
    {
        if (linkedPlayer != null)
        {
            this.saveData.setLinkedPlayer(linkedPlayer);
            this.saveData.lastkaUserId = linkedPlayer.kaUserId;
        }
        else
        {
            this.saveData.setLinkedPlayer(null);
            this.saveData.lastkaUserId = null;
        }
        this.serializer.saveAuthenticationData(this.saveData);
    }


    public void linkToGoogle(KaPlatformUser platformUser, boolean overwrite, final CompletionHandler handler)
    {
        // On success the returned player is tagged with the name() text "GOOGLE", and its name and
        // global data are pushed to the server. The handler receives the authenticator's error in
        // every case.
        this.googleAuthentication.linkPlayer(platformUser, overwrite, new Authentication.AuthenticationListener()
        {
            @Override
            public void didFinishAuthentication(JSONObject jsonObject, KaPlatformUser kaPlatformUser, KaServerError error)
            {
                if (error == null)
                {
                    kaPlatformUser.setAuthenticationType(AuthenticationType.GOOGLE.name());
                    updatePlayerData(kaPlatformUser);
                }
                handler.onCompletion(error);
            }
        });
    }

    public void linkToUdid(KaPlatformUser platformUser)
    {
        Log.e("AUTH", "link to udid");
        this.udidAuthentication.linkPlayer(platformUser, new Authentication.AuthenticationListener()
        {
            @Override
            public void didFinishAuthentication(JSONObject jsonObject, KaPlatformUser kaPlatformUser, KaServerError error)
            {
                //do nothing
            }
        });
    }


    //Authenticate with cloud
    public void authenticateGoogle()
    {
        // Without current Google account data, this only logs and returns, and no listener
        // callback fires.
        if (GoogleManagerV2.getCurrentAccountData() == null)
        {
            Log.e(LOG_TAG, "error authenticate google, authenticated : " + this.googleAuthentication.isAuthenticated() + " logged in: " + "NULL");
            return;
        }
        this.googleAuthentication.authenticate(new Authentication.AuthenticationListener()
        {
            @Override
            public void didFinishAuthentication(JSONObject jsonObject, final KaPlatformUser kaPlatformUser, final KaServerError error)
            {
                if (error != null)
                {
                    // Error code 500030 is not reported as a failure. It is sent on as an
                    // error-free result with no server record, so verifyLinkedPlayer decides the
                    // outcome.
                    if (error.getErrorCode() == 500030)
                    {
                        handleAuthResult(null, null, AuthenticationType.GOOGLE, null);
                    }
                    else
                    {
                        serverAuthenticationManagerListener.authenticationDidFail(AuthenticationType.GOOGLE, error);
                    }
                }
                else
                {
                    // A successful sign-in is followed by fetching the save record.
                    requestAuthenticationData(AuthenticationType.GOOGLE);
                }

            }
        });
    }

    public void authenticateUDID()
    {
        // When dataSource is missing or UDID sign-in is disabled, nothing happens and no callback
        // fires.
        if (this.dataSource != null && this.dataSource.isUdidAuthenticationEnabled())
        {
            this.udidAuthentication.authenticate(new Authentication.AuthenticationListener()
            {
                @Override
                public void didFinishAuthentication(JSONObject jsonObject, KaPlatformUser kaPlatformUser, KaServerError error)
                {
                    Log.e("AUTH", "authenticate udid : " + jsonObject);
                    if (error == null)
                    {
                        // A player with no name takes the device id before the save record is
                        // fetched.
                        if (localPlayer.name == null)
                        {
                            localPlayer.name = deviceId;
                        }
                        requestAuthenticationData(AuthenticationType.UDID);
                    }
                    else
                    {
                        serverAuthenticationManagerListener.authenticationDidFail(AuthenticationType.UDID, error);
                    }
                }
            });
        }
    }

    /**
     * Only the account's id and auth fields go to the authenticator. Null account data fails at
     * once with error code 1, and the authenticator is not contacted.
     */
    public void googleRefreshAccessToken(GoogleAccountData googleAccountData, final CompletionHandler handler)
    {
        if (googleAccountData != null)
        {
            this.googleAuthentication.refreshAccessToken(googleAccountData.id, googleAccountData.auth, new Authentication.AuthenticationListener()
            {
                @Override
                public void didFinishAuthentication(JSONObject jsonObject, KaPlatformUser kaPlatformUser, KaServerError error)
                {
                    handler.onCompletion(error);
                }
            });
        }
        else
        {
            handler.onCompletion(new KaServerError(1, "null google account data"));
        }
    }

    public void createGoogle(final CompletionHandler handler)
    {
        // Unlike authenticateGoogle, missing account data is only logged here, and create still
        // runs.
        if (GoogleManagerV2.getCurrentAccountData() == null)
        {
            Log.e(LOG_TAG, "error authenticate google, authenticated : " + this.googleAuthentication.isAuthenticated() + " logged in: " + "NULL");
        }
        this.googleAuthentication.create(new Authentication.AuthenticationListener()
        {
            @Override
            public void didFinishAuthentication(JSONObject jsonObject, KaPlatformUser kaPlatformUser, KaServerError error)
            {
                handler.onCompletion(error);
            }
        });
    }

    public void loginGoogle(final CompletionHandler handler)
    {
        // As in createGoogle, a missing account is logged and the login still runs.
        if (GoogleManagerV2.getCurrentAccountData() == null)
        {
            Log.e(LOG_TAG, "error authenticate google, authenticated : " + this.googleAuthentication.isAuthenticated() + " logged in: " + "NULL");
        }
        this.googleAuthentication.login(new Authentication.AuthenticationListener()
        {
            @Override
            public void didFinishAuthentication(JSONObject jsonObject, KaPlatformUser kaPlatformUser, KaServerError error)
            {
                handler.onCompletion(error);
            }
        });
    }

    public void loginUdid(final CompletionHandler handler)
    {
        this.udidAuthentication.login(new Authentication.AuthenticationListener()
        {
            @Override
            public void didFinishAuthentication(JSONObject jsonObject, KaPlatformUser kaPlatformUser, KaServerError error)
            {
                // Only the error reaches the handler; the returned player and JSON are dropped.
                handler.onCompletion(error);
            }
        });
    }


    public void updatePlayerData(KaPlatformUser platformUser)
    {
        // The guard checks the local player's id, token and name, but the request parameters are
        // taken from platformUser.
        if (this.localPlayer.kaUserId != null && this.localPlayer.authToken != null && this.localPlayer.name != null)
        {
            KaRequest request = new KaRequest();
            request.setUrl("NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                    "                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NDA1RTg3QTRCMjRGNUUzRTAx\n" +
                    "                                                                      QTZGMzhCMjIzOEM2NjRDNzU4NTFDRUQ2NDBBQjNDNjBFNTg1RjcyMTRBQjA4Mg==");


            request.addParameters("appName", this.appName);
            request.addParameters("kaUserId", platformUser.kaUserId);
            request.addParameters("authToken", platformUser.authToken);
            request.addParameters("name", platformUser.name);
            // platformUser.userGlobalData must be non-null, since getJsonString is called on it
            // directly.
            request.addParameters("userGlobalData", platformUser.userGlobalData.getJsonString());
            request.setKeyHash("kaUserId");
            KaAuthenticator.updateUserName(request);

        }
    }
}
