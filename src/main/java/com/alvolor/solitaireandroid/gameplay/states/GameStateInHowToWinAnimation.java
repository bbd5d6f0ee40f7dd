/*
 * State while a how-to-win demo move animates, with no interaction allowed. A finished move is
 * closed and the demo state resumed, whose onEnter checks again whether the game is won or the
 * demo stopped. An app pause asks the main activity to pause the demo one step.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.HowToWinEnum;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateInHowToWinAnimation extends GameState {
    public GameStateInHowToWinAnimation(GameStateMachine gameStateMachine) {
        super(gameStateMachine);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        return false;
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_card_move_finish:
                // The move is closed before switching back, so HowToWin's onEnter runs after the
                // move has been finished.
                GamePlayManager.getInstance().getCurrentGamePlayHandler().onFinishCardMoveAnimation();
                this.stateMachine.setState(GameStateMachine.State.HowToWin);
                break;
            case R.string.event_main_activity_pause:
                GamePlayManager.getInstance().getMainActivity().selectOption(HowToWinEnum.HowToWinPauseOneStep);
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }
}
