/*
 * Column keys for rows pairing an ordered seed with its game seed, final score and blacklist flag.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableWinningSeedsFinalScore {
    public static final String SEED_ORDER  = "pk_seed_order";
    public static final String GAME_SEED  = "game_seed";
    public static final String FINAL_SCORE  = "final_score";
    public static final String BLACKLIST  = "blacklist";
}
