package com.alvolor.sharedlibs.core;

/**
 * The app name, version name and device id EagerPlayerSettings hands out.
 */
final class PlayerSettings
{
    final String appName;
    final String versionName;
    final String uniqueDeviceIdentifier;

    PlayerSettings(String appName, String versionName, String uniqueDeviceIdentifier)
    {
        this.appName = appName;
        this.versionName = versionName;
        this.uniqueDeviceIdentifier = uniqueDeviceIdentifier;
    }
}
