package com.alvolor.androidsharedlibs.kaconsent;

/**
 * The app's consent settings KaConsentManager works from: whether the consent form (CMP) is on,
 * the defaults, what opting in or out does, when the form is shown again, and the consent read
 * from the stored TCF strings.
 */
public interface ConsentManagerStrategy {

    String getAppName();

    String getUdid();

    /**
     * True forces the EEA debug geography for this device.
     */
    boolean isDebug();

    boolean getDefaultConsent();

    boolean isDefaultDoNotSell();

    /**
     * Consent passed to the ad managers when the user consented.
     */
    boolean isCmpOptIn();

    boolean isCmpEnabled();

    /**
     * Consent passed to the ad managers when the user refused.
     */
    boolean isCmpOptOut();

    /**
     * True requests ads even after the user refused.
     */
    boolean isCmpOptOutRequestAd();

    /**
     * The consent the user gave, as stored by the consent form.
     */
    boolean getConsent();

    int getCmpConsentYesReshowHrs();

    int getCmpConsentNoReshowHrs();

    boolean isCountryInUMPConsentGEOList();

    boolean canShowUMPOnAppLaunch();
}
