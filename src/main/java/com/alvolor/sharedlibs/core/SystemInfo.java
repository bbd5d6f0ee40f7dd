package com.alvolor.sharedlibs.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package facts read from the PackageManager.
 */
public final class SystemInfo
{
    private SystemInfo()
    {
    }

    public static String getPackageName(Context context)
    {
        return context.getPackageName();
    }

    /**
     * The versionName of the package, or "" when it cannot be read.
     */
    public static String getVersionName(Context context)
    {
        try
        {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }
}
