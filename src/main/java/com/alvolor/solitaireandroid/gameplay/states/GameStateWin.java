/*
 * Handler entered when a game is won. On entry it hides the game UI buttons, reports the win to
 * GamePlayManager, plays the finish animation and checks quest achievements, then marks itself
 * finished. No interaction type is allowed here. A touch-down ends the finish animation, or reruns
 * the sequence if it never completed, and the level-complete event moves to LevelComplete.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateWin extends GameState {
    /**
     * Set at the end of startWinSequence and never cleared in this class. Since the machine reuses
     * this object, the flag stays true on later wins.
     */
    private boolean finished = false;

    public GameStateWin(GameStateMachine parent) {
        super(parent);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        // Every interaction type is refused during the win sequence.
        return false;
    }

    private void startWinSequence() {
        GamePlayManager.getInstance().getGamePlayUiController().hideGameUiButtons(false);
        GamePlayManager.getInstance().onGameWin();

        GamePlayManager.getInstance().getCurrentGamePlayHandler().playFinishAnimation();

        GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().checkAllQuestAchievement();

        finished = true;
    }

    @Override
    public void onEnter() {
        super.onEnter();

        startWinSequence();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_touch_down:
                // Because onEnter always runs the sequence, finished is true here unless that
                // sequence did not reach its end.
                if (finished) {
                    GamePlayManager.getInstance().getCurrentGamePlayHandler().endFinishAnimation();
                } else {
                    startWinSequence();
                }

                break;

            case R.string.event_game_play_level_complete:
                this.stateMachine.setState(GameStateMachine.State.LevelComplete);
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }
}
