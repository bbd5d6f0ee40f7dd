package com.alvolor.solitaireandroid.tools;

import android.content.Context;

import com.alvolor.androidsharedlibs.kore.helper.MemoryHelper;

/**
 * Device memory in bytes, as the shared library's MemoryHelper reads it.
 */
public final class RAMHelper {
    private RAMHelper() {
    }

    public static long getDeviceRAM(Context context) {
        return MemoryHelper.getTotalRAM(context);
    }

    public static long getDeviceRemainingRAM(Context context) {
        return MemoryHelper.getAvailableRAM(context);
    }
}
