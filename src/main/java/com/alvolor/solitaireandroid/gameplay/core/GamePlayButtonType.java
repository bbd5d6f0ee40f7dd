/*
 * Identifies the gameplay screen buttons, from settings through more games.
 */
package com.alvolor.solitaireandroid.gameplay.core;

public enum GamePlayButtonType {
    SETTINGS,
    SHUFFLE,
    PLAY,
    HINT,
    UNDO,
    NO_ADS,
    RESTORE,
    MORE_GAMES;
}
