package com.alvolor.solitaireandroid.flightTableStruct;

public class TablePlayerRank {
    /**
     * The rank name itself is the key column; there is no numeric id.
     */
    public static final String RANK_NAME = "pk_rankName";
    //This is the min level the player has to be to unlock this rank
    public static final String MIN_LEVEL = "minLevel";
    public static final String MAX_LEVEL = "maxLevel";

}
