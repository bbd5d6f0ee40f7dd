package com.alvolor.solitaireandroid.gameplay.core;

import com.alvolor.solitaireandroid.system.SoundManager;

/**
 * Chooses the sound for each card action. A move to a foundation plays its own sound only when
 * its animation ends (finishMoveCardToFoundation); every move and draw plays the card sound when
 * it starts.
 */
public class SoundLogic {

    public SoundLogic() {
    }

    public void moveCard(SlotType slotTypeTo) {
        SoundManager.playCardMoving();
    }

    public void draw() {
        SoundManager.playCardMoving();
    }

    public void finishMoveCardToFoundation() {
        SoundManager.playCardToFoundation();
    }
}
