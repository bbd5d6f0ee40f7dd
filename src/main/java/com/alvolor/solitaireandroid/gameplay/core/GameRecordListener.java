/*
 * Callbacks for changes to move count, score and undos left.
 */
package com.alvolor.solitaireandroid.gameplay.core;

public interface GameRecordListener {
    void onMoveChange(int moves);
    void onScoreChange(int score);
    void onUndoChange(int undoLeft);
}
