/*
 * Receives callbacks for undo, hint and each step taken during play.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import com.alvolor.solitaireandroid.gameplay.core.step.Step;

public interface GameEventListener {
    void onUndo();

    void onHint();

    void onStep(Step step);
}
