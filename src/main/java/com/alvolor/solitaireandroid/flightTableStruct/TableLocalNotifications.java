/*
 * Holds eight string keys for notification entries: an id, an action, a title, a text, an interval
 * in hours, a repeat flag, and two titles split between Android 6 and below and Android 7 and
 * above.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableLocalNotifications {
    public final static String PK_ID = "pk_id";
    public final static String ACTION = "action";
    public final static String TITLE = "title";
    public final static String TEXT = "text";
    public final static String TIME_INTERVAL_IN_HOURS = "timeIntervalInHours";
    public final static String IS_REPEATING = "isRepeating";
    public final static String TITLE_ANDROID6_BELOW = "titleAndroid6Below";
    public final static String TITLE_ANDROID7_ABOVE = "titleAndroid7Above";
}
