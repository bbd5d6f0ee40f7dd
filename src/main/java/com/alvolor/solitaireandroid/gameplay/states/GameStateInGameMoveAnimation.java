/*
 * State while a card move animates. The recorder's real timer is reset both on entry and on exit,
 * and the game buttons and temporary save remain allowed. The state ends on a finished move, a
 * loaded game, a touch, auto-complete or a win.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateInGameMoveAnimation extends GameState {

    public GameStateInGameMoveAnimation(GameStateMachine gameStateMachine) {
        super(gameStateMachine);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        switch (checkInteractType) {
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
        // The null check lets this state be entered without a current gameplay handler; the timer
        // reset is then skipped.
        if(GamePlayManager.getInstance().getCurrentGamePlayHandler() != null) {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().resetRealTimer();
        }
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_card_move_finish:
            case R.string.event_game_play_load_old_game:
                // The state is set to idle first, and only then is the finished move processed and
                // auto-complete availability rechecked.
                this.stateMachine.setState(GameStateMachine.State.InGameIdle);
                GamePlayManager.getInstance().getCurrentGamePlayHandler().onFinishCardMoveAnimation();
                GamePlayManager.getInstance().getCurrentGamePlayHandler().checkAndUpdateAutoComplete();
                break;
            case R.string.event_game_play_auto_complete:
                // Auto-complete can begin straight from an animating move.
                this.stateMachine.setState(GameStateMachine.State.AutoComplete);
                break;
            case R.string.event_game_play_win:
                this.stateMachine.setState(GameStateMachine.State.Win);
                break;
            case R.string.event_game_play_touch_down:
            case R.string.event_game_play_touch_up:
                //After touch, we will end the move animation
                this.stateMachine.setState(GameStateMachine.State.InGameIdle);
                break;
            case R.string.event_main_activity_pause:
                GamePlayManager.getInstance().getCurrentGamePlayHandler().temporarySave();
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        if(GamePlayManager.getInstance().getCurrentGamePlayHandler() != null) {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().resetRealTimer();
        }
    }
}
