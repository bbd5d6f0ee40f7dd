package com.alvolor.androidsharedlibs.kore.utils;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeUtil {
    /**
     * This value is used when {@link TimeUtil} hasn't been initialized by
     * {@link #init()} yet.
     */
    public static final long UNSET_START_TIME = -1;

    private static long startTime = UNSET_START_TIME;

    /**
     * Counts whole 24-hour spans of elapsed milliseconds, truncated toward zero. 47 hours gives 1,
     * and an end before the start gives a negative count.
     */
    public static long daysBetweenDate(Date start, Date end) {
        long diffInMillis = end.getTime() - start.getTime();
        return TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the amount of time, in seconds, since {@link #init()} has been
     * called.
     *
     * @return amount of time, in seconds, since {@link #init()} has been
     *         called.
     */
    public static final long elapsedTime() {
        return elapsedTimeInMillis() / 1000;
    }

    /**
     * Returns the amount of time, in milliseconds, since {@link #init()} has
     * been called.
     *
     * @return amount of time, in milliseconds, since {@link #init()} has been
     *         called.
     */
    public static final long elapsedTimeInMillis() {
        // Before init(), startTime is UNSET_START_TIME (-1), so this returns elapsedRealtime()
        // plus one millisecond.
        return SystemClock.elapsedRealtime() - startTime;
    }

    public static Date getTimeAfterHours(@NonNull Date time, int hours){
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(time);
        calendar.add(Calendar.HOUR, hours);
        time = calendar.getTime();
        return time;
    }

    public static Date getTimeAfterMinutes(@NonNull Date time, int minutes){
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(time);
        calendar.add(Calendar.MINUTE, minutes);
        time = calendar.getTime();
        return time;
    }

    /**
     * Formats as HH:MM:SS with hours not wrapped at 24. Here minutes holds the milliseconds left
     * after whole hours. Example: 3725000 ms gives "01:02:05", and 100 hours gives "100:00:00".
     */
    public static String getTimeString(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = millis - TimeUnit.HOURS.toMillis(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(minutes - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(minutes)));

        return String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, TimeUnit.MILLISECONDS.toMinutes(minutes), seconds);
    }

    /**
     * Compared in the default time zone. Matching day of year and year mean the same calendar day.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar.setTime(date1);
        calendar2.setTime(date2);

        return  calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) &&
                calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public static boolean isTimeBeforeHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) < hour;
    }

    public static boolean isTimeEqualOrGreaterThanHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) >= hour;
    }

    @NonNull
    public static Date removeHourMinuteSecondMilliFromDate(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Yields midnight of the same day in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        date = calendar.getTime();
        return date;
    }

    @NonNull
    public static Date dateOnlyFromDate(@NonNull Date date) {
        return removeHourMinuteSecondMilliFromDate(date);
    }

    public static void init() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Both ends are inclusive: a date equal to startDate or endDate returns true.
     */
    public static boolean isDateWithinTwoDates(@NonNull Date startDate, @NonNull Date endDate, @NonNull Date dateToCheck) {
        if (dateToCheck.before(startDate)) {
            return false;
        }

        return !dateToCheck.after(endDate);
    }

    /**
     * These differences truncate toward zero and are negative when t2 is before t1.
     */
    public static long getDaysBetweenTime(long t1, long t2) {
        return TimeUnit.DAYS.convert(t2 - t1, TimeUnit.MILLISECONDS);
    }

    public static long getHoursBetweenTime(long t1, long t2) {
        return TimeUnit.HOURS.convert(t2 - t1, TimeUnit.MILLISECONDS);
    }

    public static long getMinutesBetweenTime(long t1, long t2) {
        return TimeUnit.MINUTES.convert(t2 - t1, TimeUnit.MILLISECONDS);
    }

    public static long getSecondsBetweenTime(long t1, long t2) {
        return TimeUnit.SECONDS.convert(t2 - t1, TimeUnit.MILLISECONDS);
    }

    public static long hoursToMillis(int hours) {
        return secondsToMillis(minutesToSeconds(hoursToMinutes(hours)));
    }

    public static long hoursToMinutes(int hours) {
        return hours * 60;
    }

    public static long minutesToSeconds(long minutes) {
        return minutes * 60;
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000;
    }

    public static long hoursToSeconds(int hours) {
        return hours * 60 * 60;
    }

    /**
     * Returns the next daily reset time stamp.
     *
     * @param currentTimeSeconds the current time in seconds.
     * @param dailyResetHour the daily reset hour.
     * @return the time stamp in seconds of the next reset.
     */
    public static long getNextResetTimestamp(long currentTimeSeconds, long dailyResetHour) {
        // Days are counted in UTC from the epoch, since the input is split with % 86400. Example
        // with reset hour 5 (18000 s): 90000 (01:00 on day 1) is before that day's reset, so the
        // last reset was 18000 and the result is 104400 (05:00 on day 1). 108000 (06:00 on day 1)
        // gives 190800.
        long secondsInDay = 86400;

        // days holds the timestamp of this day's midnight, not a count of days.
        long days = currentTimeSeconds - (currentTimeSeconds % secondsInDay);
        long secondsPastMidnight = currentTimeSeconds % secondsInDay;
        long secondsIntoDayOfReset = dailyResetHour * 3600;

        // Being exactly at the reset hour counts as past it, so the next reset is a full day
        // later.
        if (secondsPastMidnight >= secondsIntoDayOfReset) {
            days += secondsIntoDayOfReset;
        } else {//before the reset hour, use the previous day's reset
            days += -(secondsInDay - secondsIntoDayOfReset);
        }

        days += secondsInDay;

        return days;
    }

    /**
     * Checks if the given amount of days has passed since the last reset before the saved time,
     * taking the daily reset hour into account.
     *
     * @param savedTime the saved / checked time in seconds.
     * @param currentTime the current time in seconds.
     * @param dailyResetHour the daily reset hour.
     * @param daysInterval how many days should have passed.
     * @return true or false to if we have passed that many days.
     */
    public static boolean isDaysPastWithResetHour(long savedTime, long currentTime, long dailyResetHour, int daysInterval) {
        // Uses the same last-reset rule as getNextResetTimestamp, then adds daysInterval days.
        // With reset hour 5 and daysInterval 1, savedTime 90000 has its last reset at 18000, so
        // this is true from currentTime 104400. A daysInterval of 0 is true whenever currentTime
        // is at or after the last reset.
        long secondsInDay = 86400;

        long days = savedTime - (savedTime % secondsInDay);
        long secondsPastMidnight = savedTime % secondsInDay;
        long secondsIntoDayOfReset = dailyResetHour * 3600;

        if (secondsPastMidnight >= secondsIntoDayOfReset) {
            days += secondsIntoDayOfReset;
        } else {//before the reset hour, use the previous day's reset
            days += -(secondsInDay - secondsIntoDayOfReset);
        }

        days += secondsInDay * daysInterval;

        // Reaching the threshold exactly counts as passed.
        if (currentTime >= days) {
            return true;
        }

        return false;
    }
}
