/*
 * Holds the app name, version name and device id in one static PlayerSettings built by init. The
 * getters read that object, so init must run first. init(context) takes the id from Udid, so
 * UserDefaults and Udid must be initialized before it.
 */
package com.alvolor.sharedlibs.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class EagerPlayerSettings
{

    private static PlayerSettings settings = null;

    @NonNull
    public static String getAppName()
    {
        return settings.appName;
    }

    @NonNull
    public static String getUniqueDeviceIdentifier()
    {
        return settings.uniqueDeviceIdentifier;
    }

    @NonNull
    public static String getVersionName()
    {
        return settings.versionName;
    }

    public static void init(@NonNull Context context) {
        init(SystemInfo.getPackageName(context), SystemInfo.getVersionName(context), Udid.getAndroidId());
    }

    public static void init(@NonNull String appName, @NonNull String versionName, @NonNull String uniqueDeviceIdentifier)
    {
        // Each call replaces the previous settings.
        settings = new PlayerSettings(appName, versionName, uniqueDeviceIdentifier);
    }

}
