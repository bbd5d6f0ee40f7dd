/*
 * Handler for a freshly started game. On entry it asks GamePlayManager to set up a new game,
 * clears the current gameplay handler's graph and stops the auto-hint effect. It then waits for
 * input. Touch-downs go to the gameplay handler with their coordinates and do not change state.
 * Hint-start, hold-card, card-move-start and how-to-win events move the machine to the matching
 * state.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.effect.AutoHintEffect;
import com.alvolor.solitaireandroid.events.GamePlayTouchDownEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateNewGame extends GameState {
    public GameStateNewGame(GameStateMachine parent) {
        super(parent);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        // Undo, auto-complete, both hint types, game UI buttons and temp save are allowed. Any
        // other type falls through to false.
        switch (checkInteractType) {
            case Undo:
            case AutoComplete:
            case AutoHint:
            case Hint:
            case GameUiButtons:
            case TempSave:
                return true;
        }

        return false;
    }

    @Override
    public void onEnter() {
        // The base class runs first, then the game is set up. Stopping the auto-hint effect means
        // none is running as the new game begins.
        super.onEnter();

        GamePlayManager.getInstance().onNewGame();

        GamePlayManager.getInstance().getCurrentGamePlayHandler().clearGraph();
        AutoHintEffect.stopEffect();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_hint_start:
                this.stateMachine.setState(GameStateMachine.State.InGameHint);
                break;

            case R.string.event_game_play_touch_down:
                // The cast requires the touch-down id to always arrive as a
                // GamePlayTouchDownEvent; any other event type under this id throws
                // ClassCastException.
                GamePlayTouchDownEvent touchDownEvent = (GamePlayTouchDownEvent)event;
                GamePlayManager.getInstance().getCurrentGamePlayHandler().handleTouchDownAction(touchDownEvent.getX(), touchDownEvent.getY());
                break;

            case R.string.event_game_play_hold_card:
                this.stateMachine.setState(GameStateMachine.State.InGameHold);
                break;

            case R.string.event_game_play_card_move_start:
                this.stateMachine.setState(GameStateMachine.State.InGameMoveAnimation);
                break;

            case R.string.event_game_play_start_how_to_win:
                this.stateMachine.setState(GameStateMachine.State.HowToWin);
                break;
        }
    }

    /**
     * Leaving does nothing beyond the base class. The setup done in onEnter is not undone.
     */
    @Override
    public void onExit() {
        super.onExit();
    }
}
