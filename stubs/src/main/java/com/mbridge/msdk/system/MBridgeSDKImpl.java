// Stand-in for the Mintegral SDK (com.mbridge.msdk): only the consent calls the app makes; it keeps the values it is given.
package com.mbridge.msdk.system;

import android.content.Context;

public class MBridgeSDKImpl {
    private volatile int consentStatus = -1;

    public void setDoNotTrackStatus(boolean doNotTrack) {
    }

    public void setConsentStatus(Context context, int status) {
        this.consentStatus = status;
    }

    public int getConsentStatus(Context context) {
        return consentStatus;
    }
}
