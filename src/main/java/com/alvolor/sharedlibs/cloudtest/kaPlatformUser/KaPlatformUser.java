package com.alvolor.sharedlibs.cloudtest.kaPlatformUser;

import com.alvolor.sharedlibs.cloudtest.kaAuthentication.Request.KaUserGlobalData;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player account on the game server: id, auth token and its expiry, name, authentication type
 * ("UDID", "GOOGLE", "FACEBOOK") and global data. getLocalPlayer() is the process-wide player the
 * authenticators fill in. jsonValue() and updateWithData() turn it into JSON text and back.
 */
public class KaPlatformUser {

    private static final String KEY_KA_USER_ID = "kaUserId";
    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_NAME = "name";
    private static final String KEY_AUTH_TYPE = "authType";
    private static final String KEY_LAST_LOGIN_DATE = "lastLoginDate";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_USER_GLOBAL_DATA = "userGlobalData";

    private static final KaPlatformUser localPlayer = new KaPlatformUser();

    public String kaUserId;
    public String authToken;
    public String name;
    public String authType;
    public String lastLoginDateString;
    public long expiration;
    public KaUserGlobalData userGlobalData;

    public KaPlatformUser() {
    }

    public static KaPlatformUser getLocalPlayer() {
        return localPlayer;
    }

    public KaPlatformUser getCopy() {
        KaPlatformUser copy = new KaPlatformUser();
        copy.updateWithData(jsonValue().toString());
        return copy;
    }

    /**
     * Null fields are left out.
     */
    public JSONObject jsonValue() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_KA_USER_ID, kaUserId);
            json.put(KEY_AUTH_TOKEN, authToken);
            json.put(KEY_NAME, name);
            json.put(KEY_AUTH_TYPE, authType);
            json.put(KEY_LAST_LOGIN_DATE, lastLoginDateString);
            json.put(KEY_EXPIRATION, expiration);
            if (userGlobalData != null) {
                json.put(KEY_USER_GLOBAL_DATA, userGlobalData.getJsonString());
            }
        } catch (JSONException e) {
            Log.e("KaPlatformUser", e.getMessage(), e);
        }
        return json;
    }

    /**
     * Sets every field from JSON text made by jsonValue(); a field it lacks becomes null (0 for
     * the expiration). Text that is no JSON object leaves the player unchanged.
     */
    public void updateWithData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            kaUserId = getString(json, KEY_KA_USER_ID);
            authToken = getString(json, KEY_AUTH_TOKEN);
            name = getString(json, KEY_NAME);
            authType = getString(json, KEY_AUTH_TYPE);
            lastLoginDateString = getString(json, KEY_LAST_LOGIN_DATE);
            expiration = json.optLong(KEY_EXPIRATION, 0);
            String globalData = getString(json, KEY_USER_GLOBAL_DATA);
            userGlobalData = globalData != null ? new KaUserGlobalData().initWithJSON(new JSONObject(globalData)) : null;
        } catch (JSONException | NullPointerException e) {
            Log.e("KaPlatformUser", "updateWithData: " + e.getMessage());
        }
    }

    public String getAuthenticationType() {
        return authType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authType = authenticationType;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    private static String getString(JSONObject json, String key) throws JSONException {
        return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
    }
}
