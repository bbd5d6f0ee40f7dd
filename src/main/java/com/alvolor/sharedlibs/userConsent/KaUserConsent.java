package com.alvolor.sharedlibs.userConsent;

/**
 * A provider (e.g. an analytics network) that follows the user's consent. KaUserConsentManager
 * tells each registered provider whether the user consented.
 */
public interface KaUserConsent {
    void updateUserDidProvideConsent(boolean userDidProvideConsent);
}
