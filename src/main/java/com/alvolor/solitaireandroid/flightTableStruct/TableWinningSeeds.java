/*
 * Column keys for rows of seeds, holding a seed, normal and weak win values, an abandon rate and
 * an enable flag.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableWinningSeeds {
    public static final String SEED = "pk_seed";
    public static final String NORMAL_WIN = "normal_win";
    public static final String WEAK_WIN = "weak_win";
    public static final String ABANDON_RATE = "abandon_rate";
    public static final String ENABLE = "enable";
}
