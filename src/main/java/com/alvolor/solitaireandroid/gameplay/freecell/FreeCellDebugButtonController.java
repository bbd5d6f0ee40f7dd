/*
 * Every debug action override here has an empty body, so pressing these debug buttons does nothing
 * in FreeCell, and none of the overrides reads the view or seed it is given.
 */
package com.alvolor.solitaireandroid.gameplay.freecell;

import android.view.View;

import com.alvolor.solitaireandroid.gameplay.core.DebugButtonController;

public class FreeCellDebugButtonController extends DebugButtonController {

    @Override
    public void debugWinnableHard(View view) {

    }

    @Override
    public void debugLoseHard(View view) {
    }

    @Override
    public void debugShowSeed(View view) {
    }

    @Override
    public void debugPlaySeed(View view, long seed) {
    }

    @Override
    public void debugSetAutoPlaySeed(View view, long seed) {

    }

    @Override
    public void debugReviveDeck(View view) {

    }

}
