package com.alvolor.solitaireandroid.flightTableStruct;

/**
 * Holds three string keys, where ID names pk_tier, plus a games-count key and an exp-bonus key.
 */
public final class TableMembership
{
    public final static String ID = "pk_tier";
    public final static String NUMBER_OF_GAMES = "numberOfGames";
    public final static String EXP_BONUS = "expBonus";
}
