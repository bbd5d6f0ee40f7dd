package com.alvolor.solitaireandroid.gameplay.spider;

import android.view.View;

import com.alvolor.solitaireandroid.gameplay.core.DebugButtonController;

/**
 * Spider has no winnable, revive, lose or auto-play presets; those debug actions do nothing.
 */
public class SpiderDebugButtonController extends DebugButtonController {

    @Override
    public void debugWinnableHard(View view) {
    }

    @Override
    public void debugReviveDeck(View view) {
    }

    @Override
    public void debugLoseHard(View view) {
    }

    @Override
    public void debugSetAutoPlaySeed(View view, long seed) {
    }
}
