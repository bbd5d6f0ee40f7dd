/*
 * Callback for sign-in outcomes; the account argument may be null.
 */
package com.alvolor.sharedlibs.google;

public interface GoogleLoginListener {
    void onGoogleAccountDataFetched(boolean isLoginFailed, boolean isLoggedIn, GoogleAccountData googleAccountData);
}
