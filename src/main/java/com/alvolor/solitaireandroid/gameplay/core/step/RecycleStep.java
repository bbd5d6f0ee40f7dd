/*
 * Step for the Recycle action; it holds only the base fields.
 */
package com.alvolor.solitaireandroid.gameplay.core.step;

public class RecycleStep extends Step {
    public RecycleStep() {
        super(Action.Recycle);
    }
}
