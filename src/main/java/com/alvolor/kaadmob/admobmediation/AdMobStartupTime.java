package com.alvolor.kaadmob.admobmediation;

public class AdMobStartupTime {
    private long startTimeMillis = 0L;                // Timestamp when startup began
    /**
     * -1 marks "not stopped yet".
     */
    private long stopTimeMillis = -1L;                // Timestamp when startup ended
    private boolean started = false;                  // Flag to track whether start was called

    /**
     * Start measuring the ad network startup time.
     */
    public void didStart() {
        started = true;
        startTimeMillis = System.currentTimeMillis(); // Save the start time
        stopTimeMillis = -1L;                         // Reset stop time if previously used
    }

    /**
     * Stop measuring the ad network startup time.
     * Only meaningful if didStart() has been called.
     */
    public void didStop() {
        stopTimeMillis = System.currentTimeMillis();  // Record current time as stop time
    }

    /**
     * Get the startup time in seconds.
     * @return time difference in seconds, rounded to 2 decimal places
     */
    public float startUpTime() {
        if (!started) return 0;                       // No valid startup if didStart() wasn't called

        // Use current time if stop hasn't been set
        long endTime = (stopTimeMillis == -1L) ? System.currentTimeMillis() : stopTimeMillis;
        // Once read, the end time is fixed until didStop() or didStart() changes it.
        stopTimeMillis = endTime;                     // Cache the end time

        // Convert milliseconds to seconds
        float seconds = (endTime - startTimeMillis) / 1000f;

        // Round to 2 decimal places
        return Math.round(seconds * 100f) / 100f;
    }
}
