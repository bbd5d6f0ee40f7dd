package com.alvolor.solitaireandroid.tools;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.UserDefaults;

/**
 * Tells whether this run is the first one of a new app version (an install or an update).
 */
public final class VersionMismatchChecker {
    private static final String KEY_LAST_VERSION_CODE = "lastRunVersionCode";

    private static boolean versionChanged = false;
    private static boolean initialized = false;

    private VersionMismatchChecker() {
    }

    /**
     * Compares the version of the last run with this one, then records this one. Only the first
     * call of the process compares, so the answer stays the same for the whole run whoever asks
     * first.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        int lastVersion = UserDefaults.getInt(KEY_LAST_VERSION_CODE, -1);
        int currentVersion = AppInfo.getVersionCode();
        versionChanged = lastVersion != currentVersion;
        UserDefaults.putInt(KEY_LAST_VERSION_CODE, currentVersion);
        UserDefaults.synchronize();
        initialized = true;
    }

    /**
     * True when the app version differs from the one of the previous run.
     */
    public static synchronized boolean checkVersionCode() {
        if (!initialized) {
            init();
        }
        return versionChanged;
    }
}
