package com.alvolor.solitaireandroid.tools;

import com.alvolor.solitaireandroid.helpers.DeviceInfoHelper;

/**
 * Rates the device from its memory and processor count.
 */
public final class PerformanceChecker {
    public enum DeviceLevel {
        Low,
        Medium,
        High
    }

    private static final long LOW_RAM_MB = 2048;
    private static final long HIGH_RAM_MB = 4096;

    private PerformanceChecker() {
    }

    /**
     * Low: under 2 GB of RAM or at most 2 cores; High: 4 GB or more and at least 4 cores; otherwise
     * Medium. Unknown memory (0 or less) reads as Medium.
     */
    public static DeviceLevel getDeviceLevel() {
        long ramMb = DeviceInfoHelper.getDeviceRAM();
        int cores = Runtime.getRuntime().availableProcessors();
        if (ramMb <= 0) {
            return DeviceLevel.Medium;
        }
        if (ramMb < LOW_RAM_MB || cores <= 2) {
            return DeviceLevel.Low;
        }
        if (ramMb >= HIGH_RAM_MB && cores >= 4) {
            return DeviceLevel.High;
        }
        return DeviceLevel.Medium;
    }
}
