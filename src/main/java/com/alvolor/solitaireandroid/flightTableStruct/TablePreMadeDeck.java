/*
 * Holds three string keys, an order, a deck and game_mode, the last written in snake_case.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

/**
 * For tutorial.
 */
public class TablePreMadeDeck {
    public static final String ORDER = "order";
    public static final String DECK = "deck";
    public static final String GAME_MODE = "game_mode";
}
