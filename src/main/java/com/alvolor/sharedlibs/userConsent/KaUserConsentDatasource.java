package com.alvolor.sharedlibs.userConsent;

/**
 * Answers whether a consent-following provider may act on the user's data.
 */
public interface KaUserConsentDatasource {
    boolean hasConsent(KaUserConsent provider);
}
