/*
 * Holds calendar and countdown-formatting helpers. Remaining times are in milliseconds, and a
 * negative value yields a dash placeholder.
 */
package com.alvolor.solitaireandroid.gameApi;

public final class TimeApi {
    /**
     * Returned by getTimerString whenever the remaining time is negative.
     */
    private static String placeholderTime = "--:--";

    // month is 1-based (1 = January)
    public static int getDayOfMonth(int month, int year) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                // Applies the Gregorian leap rule: 2024 and 2000 give 29, while 1900 gives 28.
                return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? 29 : 28;
            default:
                // Covers April, June, September and November, and also any out-of-range month such
                // as 0 or 13, which returns 30.
                return 30;
        }
    }

    /**
     * Formats milliseconds as MM:SS. The division truncates, so 1999 ms shows as "00:01".
     */
    public static String getTimerString(long remainTime) {
        String result;

        if (remainTime < 0) {
            return placeholderTime;
        }

        long seconds = (remainTime / 1000) % 60;
        // Holds total minutes and is not wrapped at 60, so 75 minutes prints as "75:xx".
        long minutes = (remainTime / 1000) / 60;

        String zeroSeconds = String.valueOf(seconds);
        String zeroMinutes = String.valueOf(minutes);

        if (seconds < 10) {
            zeroSeconds = "0" + zeroSeconds;
        }

        if (minutes < 10) {
            zeroMinutes = "0" + zeroMinutes;
        }

        // Clamps at 99 minutes or more. For example, 5,999,000 ms is 99 min 59 s and prints
        // "99:00".
        if (minutes >= 99) {
            result = "99:00";
        } else {
            result = zeroMinutes + ":" + zeroSeconds;
        }

        return result;
    }

    /**
     * Formats milliseconds as H:MM:SS, dropping leading zero-valued fields. 3,723,000 ms prints
     * "1:02:03", 65,000 ms prints "01:05", and 5,000 ms prints just "05".
     */
    public static String getEventTimerString(long remainTime) {
        if (remainTime < 0) {
            return "--:--:--";
        }

        long seconds = (remainTime / 1000) % 60;
        // The modulo by 3600 keeps only the minutes within the current hour.
        long minutes = ((remainTime / 1000) % 3600) / 60;
        long hour = (remainTime / 1000) / 60 / 60;

        String zeroSeconds = String.valueOf(seconds);
        String zeroMinutes = String.valueOf(minutes);
        String zeroHour = String.valueOf(hour);

        if (seconds < 10) {
            zeroSeconds = "0" + zeroSeconds;
        }

        if (minutes < 10) {
            zeroMinutes = "0" + zeroMinutes;
        }

        StringBuilder stringBuilder = new StringBuilder();

        // Hours are not zero-padded and have no upper limit.
        if (hour > 0) {
            stringBuilder.append(zeroHour + ":");
        }

        // When hours are nonzero, minutes are always printed, so 3,605,000 ms gives "1:00:05".
        if (hour > 0 || minutes > 0) {
            stringBuilder.append(zeroMinutes + ":");
        }

        stringBuilder.append(zeroSeconds);

        return stringBuilder.toString();
    }
}
