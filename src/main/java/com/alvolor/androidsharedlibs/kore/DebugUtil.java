package com.alvolor.androidsharedlibs.kore;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures elapsed wall-clock milliseconds, either with one shared unnamed timer or with named
 * timers kept in a concurrent map.
 */
public class DebugUtil {

    private static long startTimeMillis;
    private static ConcurrentHashMap timersByName = new ConcurrentHashMap();

    public static void start() {
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Returns 0 if start() was never called; it does not reset the start, so repeated calls keep
     * measuring from the same point.
     */
    public static long end() {

        if (startTimeMillis == 0) {
            return 0;
        }

        long endTimeMillis = System.currentTimeMillis();
        long duration = endTimeMillis - startTimeMillis;
        return duration;
    }

    public static void start(String debug_id) {
        Long startTimeMillis = System.currentTimeMillis();
        timersByName.put(debug_id, startTimeMillis);
    }

    /**
     * Removes the timer once it is read, so a second end for the same id returns 0 until it is
     * started again.
     */
    public static long end(String debug_id) {
        Long startTimeMillis = (Long) timersByName.get(debug_id);

        if (startTimeMillis == null) {
            return 0;
        } else {
            timersByName.remove(debug_id);
            long endTimeMillis = System.currentTimeMillis();
            long duration = endTimeMillis - startTimeMillis;
            return duration;
        }
    }

}
