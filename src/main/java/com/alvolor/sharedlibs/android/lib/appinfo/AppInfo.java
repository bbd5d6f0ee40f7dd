package com.alvolor.sharedlibs.android.lib.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the running app read from its package: package name, version name and code, and
 * whether it is a debuggable build. SmurfApplication.onCreate calls init() first.
 */
public final class AppInfo {

    private static Context appContext;

    private AppInfo() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * True for a build whose manifest is debuggable (FLAG_DEBUGGABLE); false before init().
     */
    public static boolean debuggable() {
        if (appContext == null) {
            return false;
        }
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getPackageName() {
        return appContext == null ? null : appContext.getPackageName();
    }

    /**
     * The versionName of the package, e.g. "1.2.3".
     */
    public static String getBuildVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        if (appContext == null) {
            return null;
        }
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
