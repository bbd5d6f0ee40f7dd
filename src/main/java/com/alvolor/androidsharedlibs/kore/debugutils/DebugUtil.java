/*
 * Measures elapsed wall-clock milliseconds in two ways: one shared stopwatch set by start() and
 * read by end(), and named timers kept in a concurrent map.
 */
package com.alvolor.androidsharedlibs.kore.debugutils;

import java.util.concurrent.ConcurrentHashMap;

public class DebugUtil {

    private static long startTime = 0; //milliseconds
    private static ConcurrentHashMap<String, Long> timers = new ConcurrentHashMap<String, Long>();

    public static long end() {
        long diffTime = 0;
        // A zero start time means start() was never called, so end() returns 0. The shared start
        // time is never reset, so repeated end() calls keep measuring from the same start().
        if (startTime != 0) {
            diffTime = System.currentTimeMillis() - startTime;
        }
        return diffTime;
    }

    public static void start() {
        startTime = System.currentTimeMillis();
    }
    public static void start(String timerId) {
        timers.put(timerId, System.currentTimeMillis());
    }

    public static long end(String timerId) {
        long diffTime = 0;
        Long startTime = timers.get(timerId);
        if(startTime != null) {
            // Each named timer is read once and then removed. A second end(timerId) without a new
            // start(timerId) finds nothing and returns 0.
            timers.remove(timerId);
            diffTime = System.currentTimeMillis() - startTime.longValue();
        }
        return diffTime;
    }
    // The second parameter is ignored
    public static void end(String timerId, String someParameter) {
        DebugUtil.end(timerId);
    }


}
