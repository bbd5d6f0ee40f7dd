/*
 * Hint state: it lasts until the hint finishes or a saved game loads, then returns to idle, or it
 * moves on to auto-complete or a win. A touch-down stops the hint animation before the touch is
 * handled, and an app pause saves the game temporarily. Hint, undo, auto-complete, UI buttons and
 * temp save stay allowed, but the automatic hint does not.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.GamePlayTouchDownEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateInGameHint extends GameState {

    public GameStateInGameHint(GameStateMachine gameStateMachine) {
        super(gameStateMachine);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        switch (checkInteractType) {
            case TempSave:
            case GameUiButtons:
            case Undo:
            case AutoComplete:
            case Hint:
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
            case R.string.event_game_play_hint_finish:
            case R.string.event_game_play_load_old_game:
                this.stateMachine.setState(GameStateMachine.State.InGameIdle);
                break;
            case R.string.event_game_play_auto_complete:
                this.stateMachine.setState(GameStateMachine.State.AutoComplete);
                break;
            case R.string.event_game_play_touch_down:
                //After touch down, we need to stop hint animator
                GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();

                // The cast assumes every touch-down event is a GamePlayTouchDownEvent carrying the
                // touch point. The touch is then handled as in idle, but the state stays Hint.
                GamePlayTouchDownEvent gte = (GamePlayTouchDownEvent) event;
                GamePlayManager.getInstance().getCurrentGamePlayHandler().handleTouchDownAction(gte.getX(), gte.getY());
                break;
            case R.string.event_game_play_win:
                this.stateMachine.setState(GameStateMachine.State.Win);
                break;
            case R.string.event_main_activity_pause:
                // Pause triggers a temporary save, as in the idle, hold and move-animation states.
                GamePlayManager.getInstance().getCurrentGamePlayHandler().temporarySave();
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }
}
