package com.alvolor.solitaireandroid.tools;

import android.os.Build;

public final class VersionHelper {
    private VersionHelper() {
    }

    public static boolean isAndroidVersion12OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
