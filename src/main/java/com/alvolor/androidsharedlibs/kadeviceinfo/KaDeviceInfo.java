/*
 * Captures a device profile once at construction (brand, model, OS version, 64-bit ABI, tablet and
 * ChromeOS detection, display size and density, total RAM and OpenGL ES version) and exposes it
 * through getters and a multi-line toString. Display and feature readers use the passed context
 * directly, while the memory and OpenGL readers go through a weak reference to it. Remaining RAM
 * is the only value re-read on every call, so it returns -1 once that context is no longer
 * available. Any reading that fails is stored as -1 or false.
 */
package com.alvolor.androidsharedlibs.kadeviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class KaDeviceInfo {

    /**
     * Captured once in the constructor and never refreshed, so later display or configuration
     * changes are not reflected.
     */
    private final String deviceBrand;
    private final String deviceManufacturer;
    private final String deviceModel;
    private final String deviceOsVersion;
    private final boolean deviceIs64Bit;
    private final boolean deviceIsTablet;
    private final boolean deviceIsChromeBook;
    private final int deviceDisplayHeight;
    private final int deviceDisplayWidth;
    private final int devicePixelDensity;
    private final long deviceTotalRamMb;
    private final double deviceOpenGlVersion;

    /**
     * 1024 × 1024 bytes; dividing truncates, so 3221225472 bytes becomes 3072.
     */
    private final long bytesPerMb = 1048576;
    /**
     * Held weakly so this object does not keep the context alive; readMemoryInfo and
     * readOpenGlVersion must check it through isContextAvailable before each use.
     */
    private final WeakReference<Context> contextRef;

    public KaDeviceInfo(@NonNull Context context) {
        // Must be assigned before readTotalRamMb and readOpenGlVersion run below, because both
        // read the context through this reference.
        contextRef = new WeakReference<> ( context );

        deviceBrand = Build.BRAND;
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        deviceOsVersion = Build.VERSION.RELEASE;
        deviceIs64Bit = has64BitAbi();
        deviceIsTablet = isTabletLayout(context);
        deviceIsChromeBook = hasChromeBookFeature(context);
        deviceDisplayHeight = readDisplayHeight ( context );
        deviceDisplayWidth = readDisplayWidth ( context );
        devicePixelDensity = readDensityDpi ( context );
        deviceTotalRamMb = readTotalRamMb();
        deviceOpenGlVersion = readOpenGlVersion();
    }

    /**
     * Returns -1 when display metrics cannot be read; the same pattern is used by readDisplayWidth
     * and readDensityDpi.
     */
    private int readDisplayHeight(Context context) {
        DisplayMetrics metrics = readDisplayMetrics(context);
        if (metrics == null) {
            return -1;
        }

        return metrics.heightPixels;
    }

    /**
     * Re-queried on every call; -1 means the context or activity service is unavailable.
     */
    private long readRemainingRamMb() {
        ActivityManager.MemoryInfo memInfo = readMemoryInfo();

        if (memInfo == null) {
            return -1;
        }

        return memInfo.availMem/bytesPerMb;
    }

    private long readTotalRamMb() {
        ActivityManager.MemoryInfo memInfo = readMemoryInfo();

        if (memInfo == null) {
            return -1;
        }

        return memInfo.totalMem/bytesPerMb;
    }

    /**
     * Swallows any exception from the resources lookup and returns null, which the callers turn
     * into -1.
     */
    private DisplayMetrics readDisplayMetrics(Context context) {
        DisplayMetrics result = null;
        try {
            result = context.getResources ().getDisplayMetrics ();
        } catch ( Exception ignored ) {}

        return result;
    }

    private int readDisplayWidth(Context context) {
        DisplayMetrics metrics = readDisplayMetrics(context);
        if (metrics == null) {
            return -1;
        }

        return metrics.widthPixels;
    }

    /**
     * Returns null when the context has gone or the activity service cannot be obtained; otherwise
     * the system fills in a fresh MemoryInfo object.
     */
    private ActivityManager.MemoryInfo readMemoryInfo() {
        if (!isContextAvailable()) {
            return null;
        }

        ActivityManager activityManager = (ActivityManager) contextRef.get().getSystemService(
                Context.ACTIVITY_SERVICE
        );

        ActivityManager.MemoryInfo info = null;
        if (activityManager != null) {
            info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
        }

        return info;
    }

    /**
     * The system reports the GLES version as text such as "3.2", which parses to 3.2; -1 means the
     * context was unavailable.
     */
    private double readOpenGlVersion() {
        if (!isContextAvailable()) {
            return -1;
        }

        ActivityManager activityManager = (ActivityManager) contextRef.get().getSystemService(
                Context.ACTIVITY_SERVICE
        );

        return Double.parseDouble (activityManager.getDeviceConfigurationInfo().getGlEsVersion());
    }

    private int readDensityDpi(Context context) {
        DisplayMetrics metrics = readDisplayMetrics(context);
        if (metrics == null) {
            return -1;
        }

        return metrics.densityDpi;
    }

    /**
     * The context must still be reachable and must also yield a non-null application context.
     */
    private boolean isContextAvailable() {
        return !(contextRef == null ||
                contextRef.get() == null ||
                contextRef.get().getApplicationContext() == null);
    }

    /**
     * Detects ChromeOS app runtime devices through a system feature flag; any exception leaves the
     * result false.
     */
    private boolean hasChromeBookFeature(Context context) {
        boolean hasChromeBook = false;

        try {
            PackageManager packageManager = context.getPackageManager();
            hasChromeBook = packageManager.hasSystemFeature("org.chromium.arc.device_management");
        } catch (Exception ignored) { }

        return hasChromeBook;
    }

    /**
     * True if any supported ABI name contains "64", which covers names such as "arm64-v8a" and
     * "x86_64".
     */
    private boolean has64BitAbi() {
        for(String abi:Build.SUPPORTED_ABIS) {
            if(abi.contains("64")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts as a tablet when the screen size class is XLARGE, or LARGE with a density at or below
     * DENSITY_TV (213 dpi); for example, LARGE at 160 dpi is a tablet and LARGE at 320 dpi is not.
     */
    private boolean isTabletLayout(Context context) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            int screenDensity = resources.getDisplayMetrics().densityDpi;

            return screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                    (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE &&
                            screenDensity <= DisplayMetrics.DENSITY_TV);
        } catch (Exception ignored) {}

        return false;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public int getDeviceDisplayHeight() {
        return deviceDisplayHeight;
    }

    public int getDeviceDisplayWidth() {
        return deviceDisplayWidth;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceOSVersion() {
        return deviceOsVersion;
    }

    public double getDeviceOpenGLVersion() {
        return deviceOpenGlVersion;
    }

    public int getDevicePixelDensity() {
        return devicePixelDensity;
    }

    /**
     * Unlike the other getters this reads live memory info rather than a cached field.
     */
    public long getDeviceRemainingRamMB() {
        return readRemainingRamMb();
    }

    public long getDeviceTotalRamMB() {
        return deviceTotalRamMb;
    }

    public boolean isDeviceIs64Bit() {
        return deviceIs64Bit;
    }

    public boolean isDeviceIsChromeBook() {
        return deviceIsChromeBook;
    }

    public boolean isDeviceIsTablet() {
        return deviceIsTablet;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(" [ ");
        builder.append(deviceBrand);
        builder.append(" | ");
        builder.append(deviceManufacturer);
        builder.append(" | ");
        builder.append(deviceModel);
        builder.append(" | ");
        builder.append(deviceOsVersion);
        builder.append(" ] ");
        builder.append("\n");

        builder.append(" [ ");
        long remainingRamMb = getDeviceRemainingRamMB ();
        // Used RAM is total minus remaining, printed as -1 when remaining is unavailable; for
        // example, 4096 MB total with 1024 MB remaining prints "3072mb/4096mb".
        builder.append(remainingRamMb < 0 ? -1 : deviceTotalRamMb - remainingRamMb);
        builder.append("mb/");
        builder.append(deviceTotalRamMb);
        builder.append("mb ] ");
        builder.append("\n");

        builder.append(" [ ");
        builder.append(deviceIs64Bit ? "is64Bit" : "isNot64Bit");
        builder.append(" | ");
        builder.append(deviceIsTablet ? "isTablet" : "isNotTablet");
        builder.append(" | ");
        builder.append(deviceIsChromeBook ? "isChromeBook" : "isNotChromeBook");
        builder.append(" ] ");
        builder.append("\n");

        builder.append(" [ ");
        builder.append(deviceDisplayWidth);
        builder.append(" x ");
        builder.append(deviceDisplayHeight);
        builder.append(" (");
        builder.append(devicePixelDensity);
        builder.append("dpi) | ");
        builder.append(deviceOpenGlVersion);
        builder.append("]");

        return builder.toString ();
    }
}
