/*
 * How-to-win demo state. On entry it hides the game UI and stops the play and auto-hint timers,
 * unless the game is already won or the demo was stopped; in that case restoreNormalUi puts
 * everything back at once. Each demo move's card-move-start event hands off to
 * InHowToWinAnimation, which returns here when the move finishes, so onEnter runs again between
 * moves. Only stepping the demo and speeding up animations are allowed.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.HowToWinEnum;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateHowToWin extends GameState {
    /**
     * Read by onEnter to skip the demo UI; the start-how-to-win event clears it.
     */
    private boolean howToWinStopped = false;

    public GameStateHowToWin(GameStateMachine gameStateMachine) {
        super(gameStateMachine);
    }

    /**
     * Undoes the hiding done in onEnter, restarts both recorder timers, cancels the demo in the
     * handler and clears the stopped flag. It does not change the state.
     */
    private void restoreNormalUi() {
        GamePlayManager.getInstance().getGamePlayUiController().showGameUiButtons();
        GamePlayManager.getInstance().getGamePlayUiController().showAllUI();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().startTimer();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().startAutoHintTimer();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().cancelHowToWin();
        this.howToWinStopped = false;
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        switch (checkInteractType) {
            case DoNextHowToWin:
            case SpeedUpAnimation:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();

        //In case we go to how to win, check if the game is already win or we already stop the how to win
        //In those case we don't need to show the ui and how to win mode
        if (GamePlayManager.getInstance().getCurrentGamePlayHandler().hasGameWon() ||
                this.howToWinStopped) {
            restoreNormalUi();
            return;
        }

        GamePlayManager.getInstance().getGamePlayUiController().hideGameUiButtons(false);
        GamePlayManager.getInstance().getGamePlayUiController().hideAllUI();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().stopTimer();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().stopAutoHintTimer();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_level_complete:
                this.stateMachine.setState(GameStateMachine.State.LevelComplete);
                break;
            case R.string.event_game_play_stop_how_to_win:
                this.howToWinStopped = true;
                restoreNormalUi();
                break;
            case R.string.event_game_play_start_how_to_win:
                this.howToWinStopped = false;
                break;
            case R.string.event_main_activity_pause:
                // On app pause the main activity gets the HowToWinPauseOneStep option, rather than
                // the temporary save the in-game states do.
                GamePlayManager.getInstance().getMainActivity().selectOption(HowToWinEnum.HowToWinPauseOneStep);
                break;
            case R.string.event_game_play_card_move_start:
                this.stateMachine.setState(GameStateMachine.State.InHowToWinAnimation);
                break;
            case R.string.event_game_play_load_old_game:
                // Loading a saved game leaves the demo straight for the idle state.
                this.stateMachine.setState(GameStateMachine.State.InGameIdle);
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }
}
