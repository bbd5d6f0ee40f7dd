// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk): only the members the app calls; it keeps the privacy settings it is given.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static volatile Boolean hasUserConsent;
    private static volatile Boolean doNotSell;

    public static void setHasUserConsent(boolean isUserConsentSet) {
        hasUserConsent = isUserConsentSet;
    }

    public static boolean hasUserConsent() {
        return Boolean.TRUE.equals(hasUserConsent);
    }

    public static boolean isUserConsentSet() {
        return hasUserConsent != null;
    }

    public static void setDoNotSell(boolean isDoNotSell) {
        doNotSell = isDoNotSell;
    }

    public static boolean isDoNotSell() {
        return Boolean.TRUE.equals(doNotSell);
    }

    public static boolean isDoNotSellSet() {
        return doNotSell != null;
    }
}
