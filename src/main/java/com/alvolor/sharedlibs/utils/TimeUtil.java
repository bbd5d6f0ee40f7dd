package com.alvolor.sharedlibs.utils;

import java.util.Date;

/**
 * The shared libraries' time helpers. Joined with com.alvolor.androidsharedlibs.kore.utils.TimeUtil:
 * every call goes to that class, so there is one elapsed-time origin, set by init().
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Sets the origin of elapsedTime() (SmurfApplication calls it once at start).
     */
    public static void init() {
        com.alvolor.androidsharedlibs.kore.utils.TimeUtil.init();
    }

    /**
     * Seconds since init().
     */
    public static long elapsedTime() {
        return com.alvolor.androidsharedlibs.kore.utils.TimeUtil.elapsedTime();
    }

    public static long daysBetweenDate(Date start, Date end) {
        return com.alvolor.androidsharedlibs.kore.utils.TimeUtil.daysBetweenDate(start, end);
    }

    public static long getHoursBetweenTime(long t1, long t2) {
        return com.alvolor.androidsharedlibs.kore.utils.TimeUtil.getHoursBetweenTime(t1, t2);
    }

    public static long hoursToMillis(int hours) {
        return com.alvolor.androidsharedlibs.kore.utils.TimeUtil.hoursToMillis(hours);
    }

    public static boolean isDaysPastWithResetHour(long savedTime, long currentTime, long dailyResetHour, int daysInterval) {
        return com.alvolor.androidsharedlibs.kore.utils.TimeUtil.isDaysPastWithResetHour(savedTime, currentTime, dailyResetHour, daysInterval);
    }
}
