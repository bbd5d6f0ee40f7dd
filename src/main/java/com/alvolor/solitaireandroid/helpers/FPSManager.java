/*
 * Sums the frame counts passed to addFrames while tracking is on and reports their integer mean
 * per call; getInstance creates one shared instance on first use.
 */
package com.alvolor.solitaireandroid.helpers;

public class FPSManager {
    private long totalFrames, frameCount;
    private boolean tracking;

    private static FPSManager instance = null;

    public static FPSManager getInstance() {
        if (instance == null) {
            instance = new FPSManager();
        }
        return instance;
    }

    public void addFrames(long frames) {
        if (!tracking) {
            return;
        }
        // The counters are never reset, so tracking that restarts continues the earlier average.
        ++frameCount;
        totalFrames += frames;
    }

    public int getAverageFrames() {
        if (frameCount > 0 && totalFrames > 0) {
            // Integer division truncates, e.g. 59, 60 and 60 over 3 calls give 59.
            return (int) (totalFrames / frameCount);
        }

        return 0;
    }

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
