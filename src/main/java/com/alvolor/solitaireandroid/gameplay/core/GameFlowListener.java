/*
 * Receives callbacks when a new game is set up, starts and is won.
 */
package com.alvolor.solitaireandroid.gameplay.core;

public interface GameFlowListener {
    void onNewGame();

    void onGameStart();

    void onGameWin();
}
