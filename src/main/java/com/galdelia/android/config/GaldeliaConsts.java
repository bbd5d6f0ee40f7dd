package com.galdelia.android.config;

/**
 * Constants of the Galdelia SDK.
 */
public final class GaldeliaConsts {

    /**
     * A return to the foreground within this time continues the session; later, a new one starts.
     */
    public static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    /**
     * The SharedPreferences file of GaldeliaDatasource.
     */
    public static final String PREFERENCES_NAME = "com.galdelia.android";

    private GaldeliaConsts() {
    }
}
