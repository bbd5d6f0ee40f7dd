package com.alvolor.sharedlibs.android.lib.deviceinfo;

import android.os.Build;

/**
 * The device's Android version and model, as sent with analytics.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The Android release, e.g. "14".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
