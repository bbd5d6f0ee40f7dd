package com.alvolor.androidsharedlibs.kauserconsent;

/**
 * Answers whether the user consented; ad providers read it (SolriNoBaseProvider.setDatasource).
 */
public interface KaUserConsentDatasource {
    boolean hasConsent();
}
