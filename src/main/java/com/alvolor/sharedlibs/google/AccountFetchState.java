/*
 * Collects one account from two separate callbacks and flags each half, so the caller can tell
 * when the profile and the auth value have both arrived.
 */
package com.alvolor.sharedlibs.google;

class AccountFetchState{
    GoogleAccountData account = new GoogleAccountData();
    boolean profileSet = false;
    boolean authSet = false;

    public void setAuth(String auth) {
        account.auth = auth;
        authSet = true;
    }

    public void setProfile(String id, String name) {
        account.id = id;
        account.name = name;
        profileSet = true;

    }
}
