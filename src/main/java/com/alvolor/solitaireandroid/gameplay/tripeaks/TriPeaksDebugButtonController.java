/*
 * Debug button controller for TriPeaks. Every override has an empty body, so lose, winnable-deal,
 * revive, play-seed, show-seed and auto-play-seed debug buttons do nothing in TriPeaks.
 */
package com.alvolor.solitaireandroid.gameplay.tripeaks;

import android.view.View;

import com.alvolor.solitaireandroid.gameplay.core.DebugButtonController;

public class TriPeaksDebugButtonController extends DebugButtonController {
    @Override
    public void debugLoseHard(View btn) {
    }

    @Override
    public void debugWinnableHard(View btn) {
    }

    @Override
    public void debugReviveDeck(View btn) {
    }

    @Override
    public void debugPlaySeed(View btn, long seed) {
    }

    @Override
    public void debugShowSeed(View btn) {
    }

    @Override
    public void debugSetAutoPlaySeed(View btn, long rep) {
    }
}
