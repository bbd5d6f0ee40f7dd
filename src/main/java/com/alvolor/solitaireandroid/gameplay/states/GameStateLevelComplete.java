/*
 * Level-complete state. Entering it shows the game buttons, starts the play button blinking and
 * hides all cards; leaving it stops the blink and shows the cards again. Any exit therefore
 * restores the cards, including a new game started through the base class. Only the UI buttons,
 * the play menu setting button and the hide-cards interaction are allowed.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateLevelComplete extends GameState {

    public GameStateLevelComplete(GameStateMachine gameStateMachine) {
        super(gameStateMachine);
    }

    @Override
    public boolean canDoThis(CheckInteractType checkInteractType) {
        switch (checkInteractType) {
            case GameUiButtons:
            case PlayMenuSettingButton:
            case LevelCompleteHideCards:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        GamePlayManager.getInstance().getGamePlayUiController().showGameUiButtons();
        GamePlayManager.getInstance().getGamePlayUiController().showPlayButtonBlink();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getCardsUiController().hideAllCards();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_touch_down:
                // A touch only shows the game buttons again; no card handling happens in this
                // state.
                GamePlayManager.getInstance().getGamePlayUiController().showGameUiButtons();
                break;
            case R.string.event_main_activity_resume:
                // Resume starts again the play button blink that onEnter started.
                GamePlayManager.getInstance().getGamePlayUiController().showPlayButtonBlink();
                break;
            case R.string.event_game_play_start_how_to_win:
                // The demo and a loaded game both leave through onExit, which shows the cards
                // again.
                this.stateMachine.setState(GameStateMachine.State.HowToWin);
                break;
            case R.string.event_game_play_load_old_game:
                this.stateMachine.setState(GameStateMachine.State.InGameIdle);
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        GamePlayManager.getInstance().getGamePlayUiController().hidePlayButtonBlink();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getCardsUiController().showAllCards();
    }
}
