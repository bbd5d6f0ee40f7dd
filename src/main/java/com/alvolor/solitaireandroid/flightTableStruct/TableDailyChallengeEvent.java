/*
 * Column names for daily challenge rows, keyed by the pk_month column, with each row holding an
 * event column.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableDailyChallengeEvent {
    /**
     * The pk_month column.
     */
    public static final String PK_ID = "pk_month";

    public static final String EVENT = "event";
}
