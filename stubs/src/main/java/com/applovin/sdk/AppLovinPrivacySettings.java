// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk): only the members the app calls; it keeps the privacy settings it is given.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static volatile Boolean doNotSell;

    public static void setHasUserConsent(boolean isUserConsentSet) {
    }

    public static void setDoNotSell(boolean isDoNotSell) {
        doNotSell = isDoNotSell;
    }

    public static boolean isDoNotSell() {
        return Boolean.TRUE.equals(doNotSell);
    }
}
