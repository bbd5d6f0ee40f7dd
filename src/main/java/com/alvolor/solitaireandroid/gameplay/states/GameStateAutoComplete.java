/*
 * Auto-complete state that plays the remaining moves one after another. Entering it hides the game
 * buttons, stops the auto-hint timer and requests the first move. Each finished move animation
 * then checks quests, closes that move and requests the next, until a win event moves to the Win
 * state. Only animation speed-up is allowed meanwhile.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateAutoComplete extends GameState {
    /**
     * Set by the first touch-down on this instance, so only that touch forces the next move; later
     * touch-downs do nothing.
     */
    private boolean touchHandled = false;

    public GameStateAutoComplete(GameStateMachine gameStateMachine) {
        super(gameStateMachine);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        switch (checkInteractType) {
            case SpeedUpAnimation:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onEnter() {
        GamePlayManager.getInstance().getGamePlayUiController().hideGameUiButtons(false);
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().stopAutoHintTimer();

        // Only the first move is requested here; the following ones come from the card-move-finish
        // events below.
        GamePlayManager.getInstance().getCurrentGamePlayHandler().autoCompleteNextMove();
        super.onEnter();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_card_move_finish:
                GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().checkAllQuestCondition();
                GamePlayManager.getInstance().getCurrentGamePlayHandler().onFinishCardMoveAnimation();
                GamePlayManager.getInstance().getCurrentGamePlayHandler().autoCompleteNextMove();
                break;
            case R.string.event_game_play_touch_down:
                // A first touch-down runs the same three steps as a finished move animation.
                if (!this.touchHandled) {
                    GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().checkAllQuestCondition();
                    GamePlayManager.getInstance().getCurrentGamePlayHandler().onFinishCardMoveAnimation();
                    GamePlayManager.getInstance().getCurrentGamePlayHandler().autoCompleteNextMove();
                    this.touchHandled = true;
                }
                break;
            case R.string.event_game_play_win:
                this.stateMachine.setState(GameStateMachine.State.Win);
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }
}
