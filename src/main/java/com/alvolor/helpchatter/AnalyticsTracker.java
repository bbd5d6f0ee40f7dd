package com.alvolor.helpchatter;

import android.os.SystemClock;

/**
 * Times a chat session: start when the chat screen opens, stop when it closes. The session length
 * goes to the debug log.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private long startMillis;

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis == 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - startMillis) / 1000;
        startMillis = 0;
        Helpchatter.getInstance().debugLog("chat session ended after " + seconds + " s");
    }
}
