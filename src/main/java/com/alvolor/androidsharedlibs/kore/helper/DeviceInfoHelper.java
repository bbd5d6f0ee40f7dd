/*
 * Reports device facts through static methods backed by one lazily created instance: RAM in
 * megabytes, display size and density, OpenGL ES version, ABI bitness, tablet class, build strings
 * and a Chromebook flag. The instance holds a weak reference to a Context, which initializeStatic
 * or initialize must set first. Until then, or once that Context has been collected, the
 * context-based methods return -1 or the literal string "null" instead of a value. The Chromebook
 * flag is computed once during initialization and only read afterwards. Build-based methods need
 * no Context at all.
 */
package com.alvolor.androidsharedlibs.kore.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class DeviceInfoHelper {

    /**
     * RAM byte counts are divided by this with integer division, so any remainder is dropped; for
     * example 3,221,225,472 bytes becomes 3072.
     */
    public static final long BYTES_PER_MEGABYTE = 1024 * 1024;


    /**
     * Weak, so the helper does not keep the supplied Context alive; it is a raw type, which is why
     * every read casts to Context.
     */
    private WeakReference contextReference;
    /**
     * Stays false until initialize runs the system feature query.
     */
    private boolean chromebook;

    /**
     * Private, so the only instance is the one created by InstanceHolder.
     */
    private DeviceInfoHelper(){
        this.chromebook = false;
    }

    /**
     * Converts MemoryHelper's total byte count to whole megabytes, or returns -1 when no Context
     * is available.
     */
    public static long getDeviceRAM(){
        if(isContextAvailable() == false){
            return -1;
        }

        return MemoryHelper.getTotalRAM((Context)getInstance().contextReference.get()) / (BYTES_PER_MEGABYTE);
    }

    public static long getDeviceRemainingRAM()
    {
        if(isContextAvailable() == false){
            return -1;
        }

        return MemoryHelper.getAvailableRAM((Context)getInstance().contextReference.get()) / BYTES_PER_MEGABYTE;
    }

    public static int getDisplayHeight(){
        if(isContextAvailable() == false){
            return -1;
        }

        return ((Context)getInstance().contextReference.get()).getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(){
        if(isContextAvailable() == false){
            return -1;
        }

        return ((Context)getInstance().contextReference.get()).getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Parses the version string from the activity manager's device configuration, so "3.2" becomes
     * 3.2; returns -1 without a Context.
     */
    public static double getOpenGLVersion()
    {
        if(isContextAvailable() == false){
            return -1;
        }

        ActivityManager activityManager = (ActivityManager) ((Context)getInstance().contextReference.get()).getSystemService(Context.ACTIVITY_SERVICE);
        String openGLVersionString = activityManager.getDeviceConfigurationInfo().getGlEsVersion();
        return Double.parseDouble(openGLVersionString);
    }

    /**
     * Returns densityDpi as a decimal string, or the four-character string "null" when no Context
     * is available.
     */
    public static String getPixelDensity(){
        if(isContextAvailable() == false){
            return "null";
        }

        return String.valueOf(((Context)getInstance().contextReference.get()).getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Must run before any context-based getter; a later call replaces the stored Context and
     * recomputes the Chromebook flag.
     */
    public static void initializeStatic(@NonNull Context context){
        getInstance().initialize(context);
    }

    /**
     * Returns the string "true" as soon as any supported ABI name contains "64", as in
     * "arm64-v8a", and "false" otherwise.
     */
    public static String is64BitDevice(){
        String[] cpuABIList = Build.SUPPORTED_ABIS;
        for(String currentABI : cpuABIList){
            if(currentABI.contains("64")){
                return "true";
            }
        }

        return "false";
    }

    public static String isTabletDevice(){
        if(isContextAvailable() == false){
            return "null";
        }

        int screenLayout = ((Context)getInstance().contextReference.get()).getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int densityDpi = ((Context)getInstance().contextReference.get()).getResources().getDisplayMetrics().densityDpi;
        // The XLARGE size bucket alone counts as a tablet; LARGE counts only at or below
        // DENSITY_TV (213 dpi), so LARGE at 160 dpi is a tablet but LARGE at 320 dpi is not.
        boolean isTabletPure = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isTabletGuess = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE && densityDpi <= DisplayMetrics.DENSITY_TV;
        boolean isTablet = isTabletPure || isTabletGuess;

        return isTablet ? "true" : "false";
    }

    public void initialize(@NonNull Context context){
        // The reference is stored before the feature query, so context-based getters work even if
        // that query throws.
        this.contextReference  = new WeakReference(context);
        try {
            this.chromebook = context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        } catch (Exception e) {
            // Any failure of the feature query leaves the device treated as not a Chromebook.
            this.chromebook = false;
        }
    }

    private static boolean isContextAvailable(){
        // Both checks are needed: the reference is null before initialization, and its referent
        // becomes null once the Context is collected.
        return getInstance().contextReference != null && getInstance().contextReference.get() != null;
    }

    public static String getDeviceBrand(){
        return Build.BRAND;
    }

    public static String getDeviceManufacturer(){
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    public static DeviceInfoHelper getInstance(){
        return DeviceInfoHelper.InstanceHolder.instance;
    }

    public static String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    public static boolean isChromebook() {
        return getInstance().chromebook;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that construction happen exactly once.
     */
    private static abstract class InstanceHolder {
        private static final DeviceInfoHelper instance = new DeviceInfoHelper();
    }
}
