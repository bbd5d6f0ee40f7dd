/*
 * Step for the NullPile action; it holds only the base fields.
 */
package com.alvolor.solitaireandroid.gameplay.core.step;

public class NullPileStep extends Step {
    public NullPileStep() {
        super(Action.NullPile);
    }
}
