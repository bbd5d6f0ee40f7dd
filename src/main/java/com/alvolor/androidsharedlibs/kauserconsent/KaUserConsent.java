package com.alvolor.androidsharedlibs.kauserconsent;

/**
 * A provider that follows the user's consent; KaUserConsentManager tells it whether the user
 * consented.
 */
public interface KaUserConsent {
    void updateUserDidProvideConsent(boolean userDidProvideConsent);
}
