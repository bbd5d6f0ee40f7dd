/*
 * Column keys for rows recording a seed's real wins and total plays.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableWinningSeedsReal {
    public static final String SEED = "pk_seed";
    public static final String REAL_WIN = "real_win";
    public static final String TOTAL_PLAYED = "total_played";
}
