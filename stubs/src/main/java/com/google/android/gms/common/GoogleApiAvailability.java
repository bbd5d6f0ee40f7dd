// Stand-in for GoogleApiAvailability of Google Play services (part of the Play Games stand-in): the local Play Games stand-in is always there, so it answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * 0 = SUCCESS.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
