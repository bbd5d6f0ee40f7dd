package com.alvolor.solitaireandroid.gameplay.klondike;

import android.view.View;
import android.widget.Button;

import com.alvolor.solitaireandroid.gameplay.core.DebugButtonController;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.winningDeck.WinningDeckRecord;

/**
 * Klondike debug actions: the preset decks of CheatingDeckMaker and the auto-play start seed.
 */
public class KlondikeDebugButtonController extends DebugButtonController {
    private static final int PRESET_WINNABLE_HARD = 1;
    private static final int PRESET_REVIVE = 2;
    private static final int PRESET_LOSE_HARD = 3;

    private void playPreset(int preset) {
        GamePlayManager.getInstance().getCurrentGamePlayHandler().setCheatedDeckNumber(preset);
        GamePlayManager.getInstance().getCurrentGamePlayHandler().newGame(SeedType.Cheat);
    }

    @Override
    public void debugWinnableHard(View view) {
        playPreset(PRESET_WINNABLE_HARD);
    }

    @Override
    public void debugReviveDeck(View view) {
        playPreset(PRESET_REVIVE);
    }

    @Override
    public void debugLoseHard(View view) {
        playPreset(PRESET_LOSE_HARD);
    }

    /**
     * Auto play starts from this challenge seed index.
     */
    @Override
    public void debugSetAutoPlaySeed(View view, long seed) {
        WinningDeckRecord.setNextSeed(seed);
        if (view instanceof Button) {
            ((Button) view).setText("Auto play seed:" + seed);
        }
    }
}
