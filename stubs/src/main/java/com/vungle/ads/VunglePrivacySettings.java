// Stand-in for the Vungle/Liftoff SDK (com.vungle:vungle-ads): only the consent call the app makes; it keeps the status it is given.
package com.vungle.ads;

public class VunglePrivacySettings {
    private static volatile Boolean ccpaStatus;

    public static void setCCPAStatus(boolean optedIn) {
        ccpaStatus = optedIn;
    }

    public static String getCCPAStatus() {
        return ccpaStatus == null ? "unknown" : (ccpaStatus ? "opted_in" : "opted_out");
    }
}
