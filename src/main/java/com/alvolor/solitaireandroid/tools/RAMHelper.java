package com.alvolor.solitaireandroid.tools;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device memory in bytes.
 */
public final class RAMHelper {
    private RAMHelper() {
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    public static long getDeviceRAM(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    public static long getDeviceRemainingRAM(Context context) {
        return getMemoryInfo(context).availMem;
    }
}
