package com.alvolor.solitaireandroid.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dates of the config tables (SpecialEvent, LoginReward startDate/endDate) are local times written
 * "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" for midnight.
 */
public final class TimeTool {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private TimeTool() {
    }

    /**
     * Never null: a date that cannot be read gives 1970-01-01 (the epoch), which lies in the past.
     */
    public static Calendar parseDate(String text) {
        Calendar calendar = new GregorianCalendar();
        Date date = null;
        if (text != null) {
            String trimmed = text.trim();
            date = parse(trimmed, DATE_TIME_FORMAT);
            if (date == null) {
                date = parse(trimmed, DATE_FORMAT);
            }
        }
        calendar.setTimeInMillis(date != null ? date.getTime() : 0L);
        return calendar;
    }

    private static Date parse(String text, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
