/*
 * Idle in-game state and the hub of normal play. From here, events lead to holding a card, a hint,
 * auto-complete, the how-to-win demo, a card move animation or the win state, and the hold, hint
 * and move-animation states come back here. It allows the widest set of interactions, including
 * automatic hints, undo and auto-complete.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.GamePlayTouchDownEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateInGameIdle extends GameState {

    public GameStateInGameIdle(GameStateMachine gameStateMachine) {
        super(gameStateMachine);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        switch (checkInteractType) {
            case AutoHint:
            case Hint:
            case Undo:
            case AutoComplete:
            case GameUiButtons:
            case TempSave:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_hold_card:
                this.stateMachine.setState(GameStateMachine.State.InGameHold);
                break;
            case R.string.event_game_play_hint_start:
                this.stateMachine.setState(GameStateMachine.State.InGameHint);
                break;
            case R.string.event_game_play_auto_complete:
                this.stateMachine.setState(GameStateMachine.State.AutoComplete);
                break;
            case R.string.event_game_play_touch_down:
                // A touch-down leaves the state unchanged; state changes come only from the
                // separate hold, hint, auto-complete, demo and move events.
                GamePlayTouchDownEvent gte = (GamePlayTouchDownEvent) event;
                GamePlayManager.getInstance().getCurrentGamePlayHandler().handleTouchDownAction(gte.getX(), gte.getY());
                break;
            case R.string.event_game_play_win:
                this.stateMachine.setState(GameStateMachine.State.Win);
                break;
            case R.string.event_main_activity_resume:
                // Unlike the hold state, resume only resets distribution here and clears no held
                // card.
                GamePlayManager.getInstance().getCurrentGamePlayHandler().resetDistribute();
                break;
            case R.string.event_main_activity_pause:
                // Pause saves the game temporarily; TempSave is among the interactions this state
                // allows.
                GamePlayManager.getInstance().getCurrentGamePlayHandler().temporarySave();
                break;
            case R.string.event_game_play_start_how_to_win:
                this.stateMachine.setState(GameStateMachine.State.HowToWin);
                break;
            case R.string.event_game_play_card_move_start:
                this.stateMachine.setState(GameStateMachine.State.InGameMoveAnimation);
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }
}
