package com.alvolor.sharedlibs.cloudtest.Interface;

import org.json.JSONObject;

/**
 * Stores the server authentication record for ServerAuthenticationSerializer (the host app keeps
 * it where it likes).
 */
public interface CloudAuthenticationDataDelegate {
    JSONObject getServerAuthData();

    void saveServerAuthData(JSONObject authData);
}
