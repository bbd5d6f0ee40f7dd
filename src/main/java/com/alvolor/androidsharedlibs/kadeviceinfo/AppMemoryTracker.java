package com.alvolor.androidsharedlibs.kadeviceinfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Averages memory readings taken once a second on a single background thread, from startTracking
 * until stopTracking.
 */
public class AppMemoryTracker {
    private long javaTotalSumMb;
    private long javaUsedSumMb;
    private long javaReservedSumMb;
    private long nativeUsedSumMb;
    private int sampleCount;
    private ScheduledExecutorService scheduler;
    private Thread shutdownHook;

    public AppMemoryTracker() {
        javaTotalSumMb = 0;
        javaUsedSumMb = 0;
        javaReservedSumMb = 0;
        nativeUsedSumMb = 0;
        sampleCount = 0;
    }

    private void shutdownScheduler() {
        // Reads the field once, so stopTracking nulling it between the check and the call cannot
        // throw.
        ExecutorService current = scheduler;
        if (current != null) {
            current.shutdown();
        }
    }

    // This function is called to reset the values when a new tracking session starts.
    private synchronized void resetSamples() {
        javaTotalSumMb = 0;
        javaUsedSumMb = 0;
        javaReservedSumMb = 0;
        nativeUsedSumMb = 0;
        sampleCount = 0;
    }

    // This function is used to record and store the values as we're going through the tracking session.
    private synchronized void takeSample() {
        javaTotalSumMb += AppMemoryHelper.getJavaAllocatedTotalMB();
        javaUsedSumMb += AppMemoryHelper.getJavaUsedMB();
        javaReservedSumMb += AppMemoryHelper.getJavaAllocatedFreeMB();
        nativeUsedSumMb += AppMemoryHelper.getNativeUsedMemoryMB();
        sampleCount++;
    }

    // This function is used to get the average value of the Java Reserved RAM.
    public synchronized long getAverageJavaReservedRamMb() {
        // With no samples this returns 0 rather than dividing by zero. Division truncates: a sum
        // of 301 over 2 samples gives 150.
        if (sampleCount == 0) {
            return 0;
        }

        return javaReservedSumMb / sampleCount;
    }

    // This function is used to get the average value of the Java Total RAM.
    public synchronized long getAverageJavaTotalRamMb() {
        if (sampleCount == 0) {
            return 0;
        }

        return javaTotalSumMb / sampleCount;
    }

    // This function is used to get the average value of the Java Used RAM.
    public synchronized long getAverageJavaUsedRamMb() {
        if (sampleCount == 0) {
            return 0;
        }

        return javaUsedSumMb / sampleCount;
    }

    // This function is used to get the average value of the native Used RAM.
    public synchronized long getAverageNativeUsedRamMb() {
        if (sampleCount == 0) {
            return 0;
        }

        return nativeUsedSumMb / sampleCount;
    }

    // This function is used to format the memory data into readable string.
    public String getDebugString() {
        StringBuilder debugStringBuilder = new StringBuilder();
        debugStringBuilder.append("Used: ");
        debugStringBuilder.append(getAverageJavaUsedRamMb());
        debugStringBuilder.append("MB");

        debugStringBuilder.append(" || Reserved: ");
        debugStringBuilder.append(getAverageJavaReservedRamMb());
        debugStringBuilder.append("MB");

        debugStringBuilder.append(" || Total: ");
        debugStringBuilder.append(getAverageJavaTotalRamMb());
        debugStringBuilder.append("MB");

        debugStringBuilder.append(" || Native: ");
        debugStringBuilder.append(getAverageNativeUsedRamMb());
        debugStringBuilder.append("MB");

        return debugStringBuilder.toString();
    }

    // This function is used to start the tracking session.
    public void startTracking() {
        // Sums are reset before the early return. Calling again while running restarts the
        // averages without creating a second executor.
        resetSamples();

        if (scheduler != null && !scheduler.isShutdown()) {
            return;
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // On runtime shutdown, an executor that is still running is asked to stop.
        if (shutdownHook == null) {
            shutdownHook = new Thread(this::shutdownScheduler);
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
        // Initial delay 0 takes the first sample at once. Each later sample starts one second
        // after the previous one finished.
        scheduler.scheduleWithFixedDelay(this::takeSample, 0, 1, TimeUnit.SECONDS);
    }

    // This function is used to stop the tracking session.
    public void stopTracking() {
        // Does nothing when tracking was never started or is already stopped.
        if (scheduler == null) {
            return;
        }

        // Sums are kept, so averages can still be read after stopping.
        scheduler.shutdown();
        scheduler = null;
        if (shutdownHook != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (IllegalStateException ignored) {
                // The runtime is already shutting down; the hook will run anyway.
            }
            shutdownHook = null;
        }
    }
}
