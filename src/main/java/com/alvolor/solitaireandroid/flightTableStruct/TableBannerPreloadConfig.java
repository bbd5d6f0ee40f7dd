/*
 * Column names for banner preload rows: an id column, an ad source column with a pk_ prefix, and a
 * refresh rate column.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableBannerPreloadConfig {
    /**
     * The id column.
     */
    public static final String KEY_ID = "id";

    public static final String KEY_AD_SOURCE = "pk_adSource";

    public static final String KEY_REFRESH_RATE = "refreshRate";
}
