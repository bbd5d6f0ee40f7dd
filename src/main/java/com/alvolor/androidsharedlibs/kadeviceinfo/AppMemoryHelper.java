/*
 * Reports the app's memory use in whole megabytes, combining the Java runtime's heap figures
 * (allocated, free, used, maximum) with a native estimate taken from the process's PSS memory
 * stats. Every byte count is divided by 1048576 (1024 × 1024) with integer division, so fractions
 * are dropped. The static getters return -1 when reading the runtime throws.
 */
package com.alvolor.androidsharedlibs.kadeviceinfo;

import android.annotation.SuppressLint;
import android.os.Debug;

public class AppMemoryHelper {
    public static final String TAG = "AppMemoryHelper";
    /**
     * Shared by the static getters; getDebugString reads its own local copy of the same runtime
     * instead.
     */
    private static final Runtime runtime = Runtime.getRuntime();

    @SuppressLint("DefaultLocale")
    public static String getDebugString() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free; for example, 268435456 bytes allocated and 67108864
        // free gives 192 MB.
        long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxHeapSizeInMB=runtime.maxMemory() / 1048576L;
        // Headroom against the heap ceiling rather than the currently allocated size, so it
        // includes heap the runtime has not yet claimed.
        long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

        String debugString = String.format("usedMem:%dMB / maxHeapSize:%dMB / availHeapSize:%dMB", usedMemInMB, maxHeapSizeInMB, availHeapSizeInMB);
        return debugString;
    }

    public static long getJavaAllocatedFreeMB() {
        long javaAllocatedFreeMB = -1;
        try {
            javaAllocatedFreeMB = runtime.freeMemory()/1048576L;
        } catch (Exception e) {
        }
        return javaAllocatedFreeMB;
    }

    public static long getJavaAllocatedTotalMB() {
        long javaAllocatedTotalMB = -1;
        try {
            javaAllocatedTotalMB = runtime.totalMemory()/1048576L;
        } catch (Exception e) {
        }
        return javaAllocatedTotalMB;
    }

    public static long getJavaUsedMB() {
        long javaUsedMB = -1;
        try {
            // Both operands are truncated before subtracting, so the result can differ by one from
            // truncating the exact difference: 10.1 MB total minus 0.9 MB free yields 10 - 0 = 10
            // rather than 9.
            long totalJavaAllocatedMB = getJavaAllocatedTotalMB();
            long freeJavaAllocatedMB = getJavaAllocatedFreeMB();
            javaUsedMB = totalJavaAllocatedMB - freeJavaAllocatedMB;
        } catch (Exception e) {
        }
        return javaUsedMB;
    }

    public static long getMaxMemoryMB(){
        long maxMemoryMB = -1;
        try {
            maxMemoryMB = runtime.maxMemory() / 1048576L;
        } catch (Exception e) {
        }
        return maxMemoryMB;
    }

    /**
     * Native use is total PSS minus the Java heap's share; the memory stat strings and the PSS
     * fields are in kilobytes, hence the division by 1024.
     */
    public static long getNativeUsedMemoryMB() {
        long nativeUsedMemoryMB = -1;
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);

        try {
            long totalPss = Long.parseLong(memInfo.getMemoryStat("summary.total-pss"));
            long javaHeap = Long.parseLong(memInfo.getMemoryStat("summary.java-heap"));
            nativeUsedMemoryMB = (totalPss - javaHeap)/1024;
        } catch (NumberFormatException e) {
            // Fall back to the PSS totals when the memory stats cannot be parsed
            nativeUsedMemoryMB = (memInfo.getTotalPss() - memInfo.dalvikPss)/1024;
        }
        return nativeUsedMemoryMB;
    }

    //Java Allocated space will be at most equal to the max heap size (when trying to go over it, it will trigger OOM)
    //(That is if max heap size is bounded and not infinite (Long.MAX_VALUE))
    public long getJavaUnallocatedMB() {
        return getMaxMemoryMB() - getJavaAllocatedTotalMB();
    }

    public boolean isAtMaximumJavaAllocation() {
        // True only when the allocated and maximum heap sizes agree to the whole megabyte.
        return getJavaAllocatedTotalMB() == getMaxMemoryMB();
    }

    public boolean isJavaMemoryBounded(){
        // When the runtime reports no ceiling, maxMemory is Long.MAX_VALUE, so the truncated
        // megabyte value is compared with that same division.
        return getMaxMemoryMB() != Long.MAX_VALUE / 1048576L;
    }
}
