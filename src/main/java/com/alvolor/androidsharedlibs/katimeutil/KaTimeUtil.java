/*
 * Time helpers over two clocks: a process-wide start mark taken from the boot-relative elapsed
 * clock, and wall-clock epoch values or Date objects. init stores the start mark in shared static
 * state and the elapsed-time methods subtract it, so init must run first. Span and unit helpers
 * convert with TimeUnit, which truncates toward zero. The reset-hour methods split epoch seconds
 * into whole days by plain modulo, so their days start at UTC midnight, while the Date methods use
 * Calendar in the default time zone.
 */
package com.alvolor.androidsharedlibs.katimeutil;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class KaTimeUtil {

    /**
     * Sentinel held by startTime until init runs; elapsedRealtime counts up from boot and so never
     * returns a negative value.
     */
    public static final long UNSET_START_TIME = -1;

    /**
     * Shared by all callers and written only by init; each init call moves the start mark.
     */
    private static long startTime = UNSET_START_TIME;

    public static void init() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static final long elapsedTimeInMillis() {
        // Before init, startTime is -1, so this returns time since boot plus one millisecond
        // rather than time since init.
        return SystemClock.elapsedRealtime() - startTime;
    }

    public static final long elapsedTime() {
        // Whole seconds, truncated: 2999 ms gives 2.
        return elapsedTimeInMillis() / 1000;
    }

    public static long getDaysBetweenTime(long startTimeMillis, long endTimeMillis) {
        long betweenTime = endTimeMillis - startTimeMillis;
        // TimeUnit truncates toward zero, so 47 hours apart gives 1 day, and an end before the
        // start gives a negative count (-47 hours gives -1).
        return TimeUnit.DAYS.convert(betweenTime, TimeUnit.MILLISECONDS);
    }

    public static long getHoursBetweenTime(long startTimeMillis, long endTimeMillis) {
        long betweenTime = endTimeMillis - startTimeMillis;
        return TimeUnit.HOURS.convert(betweenTime, TimeUnit.MILLISECONDS);
    }

    public static long getMinutesBetweenTime(long startTimeMillis, long endTimeMillis) {
        long betweenTime = endTimeMillis - startTimeMillis;
        return TimeUnit.MINUTES.convert(betweenTime, TimeUnit.MILLISECONDS);
    }

    public static long getSecondsBetweenTime(long startTimeMillis, long endTimeMillis) {
        long betweenTime = endTimeMillis - startTimeMillis;
        return TimeUnit.SECONDS.convert(betweenTime, TimeUnit.MILLISECONDS);
    }

    public static long hoursToMinutes(int hours) {
        return hours * 60;
    }

    public static long minutesToSeconds(long minutes) {
        return minutes * 60;
    }

    public static long hoursToSeconds(int hours) {
        return hours * 3600;
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000;
    }

    /**
     * Chains the three conversions: 2 hours gives 120 minutes, then 7200 seconds, then 7,200,000
     * ms.
     */
    public static long hoursToMillis(int hours) {
        long minutes = hoursToMinutes(hours);
        long seconds = minutesToSeconds(minutes);
        long millis = secondsToMillis(seconds);
        return millis;
    }

    public static String getTimeString(long millis) {
        // Peels off whole hours, then minutes, then seconds, subtracting each from millis:
        // 3,723,500 ms gives 1 h and leaves 123,500, then 2 min leaving 3,500, then 3 s, so
        // "01:02:03" with the leftover 500 ms dropped. Hours are not wrapped at 24, so 90,000,000
        // ms gives "25:00:00".
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        // Locale.ENGLISH keeps ASCII digits whatever the device locale is.
        return String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * This method is used to get the next timestamp based on the reset time variable
     * @param timestamp timestamp in seconds
     * @param resetTime reset hour of the day
     * @return the timestamp of the next reset
     */
    public static long getNextResetTimestamp(long timestamp, long resetTime) {
        final long SECONDS_IN_DAY = 60 * 60 * 24L;
        final long HOURS_IN_SECONDS = 60 * 60 * resetTime;

        //This gets the corrected timestamp based on the reset time that the developer defined
        long timeStampAfterReset;
        // Seconds since the last UTC midnight, because epoch seconds are cut into whole
        // 86,400-second days with no time zone or DST offset.
        long startOfTodayIgnoreDST = timestamp % SECONDS_IN_DAY;
        // Both branches yield the latest reset at or before timestamp. With resetTime 4 (14,400 s)
        // and timestamp at midnight plus 10 h, the offset 36,000 is past the reset, so it steps
        // back 21,600 s to 04:00 today; at midnight plus 2 h it steps back 7,200 s to midnight and
        // 72,000 s more to 04:00 the previous day.
        if (startOfTodayIgnoreDST >= HOURS_IN_SECONDS) {
            timeStampAfterReset = (timestamp - (startOfTodayIgnoreDST - HOURS_IN_SECONDS));
        } else {
            timeStampAfterReset = timestamp - startOfTodayIgnoreDST - (SECONDS_IN_DAY - HOURS_IN_SECONDS);
        }

        // One day after the latest reset, so a timestamp exactly at the reset hour returns the
        // next day's reset, not itself.
        return timeStampAfterReset + SECONDS_IN_DAY;
    }

    public static boolean isDaysPastWithResetHour(long timeStamp1, long timeStamp2, long resetTime, int dayCount) {
        final long SECONDS_IN_DAY = 60 * 60 * 24L;
        final long HOURS_IN_SECONDS = 60 * 60 * resetTime;

        long timeStamp1AfterReset;
        // Same derivation as getNextResetTimestamp: the latest reset at or before timeStamp1.
        long startOfTodayIgnoreDST = timeStamp1 % SECONDS_IN_DAY;
        if (startOfTodayIgnoreDST >= HOURS_IN_SECONDS) {
            timeStamp1AfterReset = (timeStamp1 - (startOfTodayIgnoreDST - HOURS_IN_SECONDS));
        } else {
            timeStamp1AfterReset = timeStamp1 - startOfTodayIgnoreDST - (SECONDS_IN_DAY - HOURS_IN_SECONDS);
        }

        // True once timeStamp2 reaches dayCount full days after that reset. With resetTime 4,
        // timeStamp1 at 10:00 and dayCount 1, the threshold is 04:00 next day, so 03:59 next day
        // gives false and 04:00 gives true; dayCount 0 makes any timeStamp2 from that reset onward
        // true.
        if (timeStamp2 >= timeStamp1AfterReset + (SECONDS_IN_DAY * dayCount)) {
            return true;
        } else {
            return false;
        }
    }

    public static long daysBetweenDate(Date date1, Date date2) {
        long difference = date2.getTime() - date1.getTime();
        // Millisecond difference truncated to whole days; date2 before date1 gives a negative
        // value.
        return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
    }

    public static Date getTimeAfterMinutes(@NonNull Date date, int plusMinuteCount) {
        // Calendar.add carries into larger fields, so adding 90 minutes to 23:00 yields 00:30 on
        // the next day.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, plusMinuteCount);

        return calendar.getTime();
    }

    public static Date getTimeAfterHours(@NonNull Date date, int plusHourCount) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        // Moves the time by whole hours and carries into the date the same way as the minute
        // version.
        calendar.add(Calendar.HOUR, plusHourCount);

        return calendar.getTime();
    }

    @NonNull
    public static Date dateOnlyFromDate(@NonNull Date date) {
        return removeHourMinuteSecondMilliFromDate(date);
    }

    @NonNull
    public static Date removeHourMinuteSecondMilliFromDate(@NonNull Date date) {
        // Uses the default time zone, so the result is local midnight of the date's local day, not
        // UTC midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date newDate = calendar.getTime();

        return newDate;
    }

    public static boolean isDateWithinTwoDates(@NonNull Date startDate, @NonNull Date endDate, @NonNull Date date) {
        // Both bounds are inclusive: a date equal to startDate or endDate returns true. If
        // startDate is after endDate, no date passes both checks.
        if (date.before(startDate)) {
            return false;
        }

        if (date.after(endDate)) {
            return false;
        }

        return true;
    }

    public static boolean isTimeEqualOrGreaterThanHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY runs 0 to 23 in the default time zone; 14:30 with hour 14 returns true.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= hour) {
            return true;
        }
        return false;
    }

    public static boolean isTimeBeforeHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Opposite of isTimeEqualOrGreaterThanHour for the same hour; 13:59 with hour 14 returns
        // true.
        if (calendar.get(Calendar.HOUR_OF_DAY) < hour) {
            return true;
        }
        return false;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        // Compares year and day of year in the default time zone, so two instants on the same UTC
        // date can fall on different local days.
        return calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

}
