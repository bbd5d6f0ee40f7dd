package com.alvolor.solitaireandroid.helpers;

/**
 * A helper class for getting information relating to the runtime's memory availability and usage.
 */
public class RuntimeMemoryHelper {
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    public static final int MEGABYTE = 1024 * 1024;

    private static final Runtime runtime = Runtime.getRuntime();

    /**
     * Calculates the currently allocated, but unused heap memory in bytes.
     * NOTE: This number can change as the allocated memory on the heap is used.
     * @return free currently allocated (and unused) heap memory in bytes.
     */
    public static long getAllocatedFree() {
        try {
            return runtime.freeMemory();
        }
        catch (Exception e) {
            // -1 means the runtime query failed; callers that do arithmetic on these values
            // receive it unchanged.
            return -1;
        }
    }

    /**
     * Calculates the currently allocated heap memory in bytes.
     * @return total currently allocated heap memory in bytes.
     */
    public static long getAllocatedTotal() {
        try {
            return runtime.totalMemory();
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Calculates the available free heap memory in bytes.
     * @return free available heap memory in bytes.
     */
    public static long getFreeMemory() {
        // Maximum minus used, e.g. max 512 MB, allocated 200 MB with 50 MB free gives 150 MB used
        // and 362 MB free.
        return getMaxMemory() - getUsed();
    }

    /**
     * Calculates the available free heap memory in megabytes.
     * @return free available heap memory in megabytes.
     */
    public static long getFreeMemoryMB() {
        // Integer division rounds down, so anything under 1 MB reads as 0.
        return getFreeMemory() / MEGABYTE;
    }

    /**
     * Calculates the maximum heap memory in bytes.
     * @return maximum heap memory in bytes.
     */

    public static long getMaxMemory() {
        try {
            return runtime.maxMemory();
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Calculates the used heap memory in bytes.
     * @return used heap memory in bytes.
     */
    public static long getUsed() {
        long used;

        try {
            used = getAllocatedTotal() - getAllocatedFree();
        }
        catch (Exception e) {
           return -1;
        }

        return used;
    }

    /**
     * Calculates the used heap memory in megabytes.
     * @return used heap memory in megabytes.
     */
    public static long getUsedMB() {
        return getUsed() / MEGABYTE;
    }

    /**
     * Calculates the amount of unallocated memory in the heap in bytes.
     * @return unallocated memory in the heap in bytes.
     */
    public long getUnallocated() {
        // Instance method, unlike the static helpers, so it needs an object of this class.
        return getMaxMemory() - getAllocatedTotal();
    }

    /**
     * Indicates when the Runtime has allocated the maximum amount of memory it can.
     * @return true if the Runtime has allocated the maximum amount of memory it can, false otherwise.
     */
    public boolean isAtMaximumAllocation() {
        return getAllocatedTotal() == getMaxMemory();
    }

    /**
     * Indicates whether or not the Runtime has a limit on the amount of memory it can allocate.
     * @return true if the Runtime has a limit on the amount of memory it can allocate, false if
     * the amount of memory is effectively unbounded.
     */
    public boolean isBounded() {
        // Runtime.maxMemory returns Long.MAX_VALUE when the heap has no limit.
        return getMaxMemory() != Long.MAX_VALUE;
    }

    public static void debugMemory() {
    }
}
