/*
 * Exposes device facts as static methods backed by one singleton that holds a weak reference to a
 * Context and a Chromebook flag. initializeStatic (or initialize) must run first; until then, and
 * after the Context is collected, the Context-based getters return -1 or the text "null" instead
 * of a value. A positive debug value stored under DEBUG_RAM_KEY overrides both RAM getters. The
 * GPU vendor is only stored and read back through UserDefaults. Several answers come back as
 * strings rather than booleans or numbers.
 */
package com.alvolor.solitaireandroid.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.solitaireandroid.tools.RAMHelper;

import java.lang.ref.WeakReference;

public class DeviceInfoHelper {
    public static final String GPU_VENDOR_KEY = "GPU_VENDOR";
    public static final String DEBUG_RAM_KEY = "DEBUG_RAM_KEY";

    /**
     * Weak, so this singleton does not keep the Context alive; the Context-based getters check it
     * first through isContextAvailable.
     */
    private WeakReference<Context> contextRef;

    /**
     * Set only in initialize; stays false if initialize never runs or the feature lookup throws.
     */
    private boolean chromebook = false;

    /**
     * True only after initialize has stored a Context that has not yet been collected.
     */
    private static boolean isContextAvailable() {
        return getInstance().contextRef != null && getInstance().contextRef.get() != null;
    }

    public static long getDebugRamValue() {
        return UserDefaults.getLong(getInstance().contextRef.get(), DEBUG_RAM_KEY);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    // Please don't change the return type
    // DeviceRAM value should be in MB.
    public static long getDeviceRAM() {
        if (!isContextAvailable()) {
            return -1;
        }

        // Only a positive stored debug value replaces the measured figure.
        if (getDebugRamValue() > 0) {
            return getDebugRamValue();
        }

        // Integer division by MEGABYTE (1,048,576) truncates; e.g. a reading of 3,221,225,472
        // gives 3072.
        return RAMHelper.getDeviceRAM(getInstance().contextRef.get()) / RuntimeMemoryHelper.MEGABYTE;
    }

    // Please don't change the return type
    // DeviceRAM value should be in MB.
    public static long getDeviceRemainingRAM() {
        if (!isContextAvailable()) {
            return -1;
        }

        // Uses the same debug override as getDeviceRAM, so in that case the remaining figure
        // equals the total.
        if (getDebugRamValue() > 0) {
            return getDebugRamValue();
        }

        return RAMHelper.getDeviceRemainingRAM(getInstance().contextRef.get()) / RuntimeMemoryHelper.MEGABYTE;
    }

    public static String getGPUVendor() {
        // Returns whatever setGPUVendor last stored; nothing here queries the GPU.
        return UserDefaults.getString(GPU_VENDOR_KEY);
    }

    public static DeviceInfoHelper getInstance() {
        return DeviceInfoHelperSingleton.getInstance();
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static double getOpenGLVersion() {
        if (!isContextAvailable()) {
            return -1;
        }

        ActivityManager am = (ActivityManager) getInstance().contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        String glVersion = info.getGlEsVersion();

        // The GLES version string, e.g. "3.2", is parsed as a double; text that is not a decimal
        // number throws NumberFormatException.
        return Double.parseDouble(glVersion);
    }

    // dots per inch
    public static String getPixelDensity() {
        if (!isContextAvailable()) {
            // Returns the literal text "null", not a null reference.
            return "null";
        }

        DisplayMetrics metrics = getInstance().contextRef.get().getResources().getDisplayMetrics();

        return String.valueOf(metrics.densityDpi);
    }

    public static void initializeStatic(@NonNull Context context) {
        getInstance().initialize(context);
    }

    public static String is64BitDevice() {
        boolean deviceIs64bit = false;

        String[] supportedABIs = Build.SUPPORTED_ABIS;

        for (String abi : supportedABIs) {
            // Any ABI name containing "64", such as arm64-v8a or x86_64, marks the device as
            // 64-bit.
            if (abi.contains("64")) {
                deviceIs64bit = true;
                break;
            }
        }

        return String.valueOf(deviceIs64bit);
    }

    public static boolean isChromebook() {
        return getInstance().chromebook;
    }

    public static String isTabletDevice() {
        if (!isContextAvailable()) {
            return "null";
        }

        int screenLayout = getInstance().contextRef.get().getResources().getConfiguration().screenLayout;
        // Keeps only the screen-size bits of screenLayout and drops the other layout flags.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        int dpi = getInstance().contextRef.get().getResources().getDisplayMetrics().densityDpi;

        // Extra-large screens always count as tablets; large screens count only at 213 dpi or
        // lower, e.g. large at 160 dpi is a tablet and large at 320 dpi is not.
        boolean isTablet = screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE && dpi <= 213);

        return String.valueOf(isTablet);
    }

    public static void setDebugRamValue(long debugRamValue) {
        UserDefaults.putLong(DEBUG_RAM_KEY, debugRamValue);
    }

    public static void setGPUVendor(String gpuVendor) {
        UserDefaults.putString(GPU_VENDOR_KEY, gpuVendor);
    }

    public void initialize(@NonNull Context context) {
        // Replaces any earlier Context, so calling again rebinds the singleton.
        contextRef = new WeakReference<>(context);

        try {
            chromebook = context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        } catch (Exception e) {
            // Any exception from the package manager is treated as not a Chromebook.
            chromebook = false;
        }
    }

    private DeviceInfoHelper() {
        //empty default constructor.
    }

    //**************** singleton instance ****************
    private abstract static class DeviceInfoHelperSingleton {
        /**
         * Created when the nested holder class is first loaded, which happens on the first
         * getInstance call.
         */
        private static final DeviceInfoHelper instance = new DeviceInfoHelper();

        static DeviceInfoHelper getInstance() {
            return instance;
        }
    }
}
