package com.alvolor.sharedlibs.cloudtest.kaAuthentication.Request;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's global data kept by the server as a JSON string (sent as "userGlobalData"), e.g. the
 * authentication type the account was made with.
 */
public class KaUserGlobalData {

    private static final String KEY_AUTH_TYPE = "authType";

    private JSONObject data = new JSONObject();

    public KaUserGlobalData() {
    }

    public KaUserGlobalData initWithJSON(JSONObject json) {
        data = json != null ? json : new JSONObject();
        return this;
    }

    public void setAuthType(String authType) {
        try {
            data.put(KEY_AUTH_TYPE, authType);
        } catch (JSONException e) {
            Log.e("KaUserGlobalData", e.getMessage(), e);
        }
    }

    public String getJsonString() {
        return data.toString();
    }
}
