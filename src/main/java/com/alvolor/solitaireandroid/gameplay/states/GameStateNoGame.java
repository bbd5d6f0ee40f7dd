/*
 * Handler for when no game is running; init makes it the first active state. Only game UI buttons
 * are allowed. The init-game event asks the gameplay handler to initialise a game, and loading a
 * saved game moves to InGameIdle. As in NewGame, touch-downs are forwarded, and hold, move-start
 * and how-to-win events change state.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.GamePlayTouchDownEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateNoGame extends GameState {
    public GameStateNoGame(GameStateMachine parent) {
        super(parent);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        // Undo, hints, auto-complete and temp save are all refused while no game is running.
        if (checkInteractType == CheckInteractType.GameUiButtons) {
            return true;
        }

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
            // A loaded game goes straight to idle, so GameStateNewGame.onEnter's new-game setup
            // does not run for it.
            case R.string.event_game_play_load_old_game:
                this.stateMachine.setState(GameStateMachine.State.InGameIdle);
                break;

            case R.string.event_game_play_touch_down:
                // Same cast requirement as in NewGame: touch-down events must be
                // GamePlayTouchDownEvent instances.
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

            // Handling init-game does not change the state itself; the machine stays in NoGame
            // until another listed event arrives.
            case R.string.event_main_activity_init_game:
                GamePlayManager.getInstance().getCurrentGamePlayHandler().initGame();
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }
}
