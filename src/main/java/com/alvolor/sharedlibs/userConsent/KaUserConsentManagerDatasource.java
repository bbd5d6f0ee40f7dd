/*
 * Lets the app refuse consent for each provider; a false answer overrides the shared consent.
 */
package com.alvolor.sharedlibs.userConsent;

public interface KaUserConsentManagerDatasource {
    boolean hasConsentForProvider(KaUserConsent aClass);
}
