// Stand-in for the Vungle/Liftoff SDK (com.vungle:vungle-ads): only the consent call the app makes; nothing here reads the status back.
package com.vungle.ads;

public class VunglePrivacySettings {
    public static void setCCPAStatus(boolean optedIn) {
    }
}
