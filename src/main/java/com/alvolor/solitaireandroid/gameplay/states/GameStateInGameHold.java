/*
 * State while the player holds a card. Touch-move events pass the touch point to moveHoldingCard
 * and touch-up passes it to releaseHoldingCard. The state leaves on a card-move-start event for
 * the move animation, or on a release-card or load event for idle. Only UI buttons and temp save
 * are allowed while holding.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.GamePlayTouchMoveEvent;
import com.alvolor.solitaireandroid.events.GamePlayTouchUpEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

public class GameStateInGameHold extends GameState {

    public GameStateInGameHold(GameStateMachine gameStateMachine) {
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
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        switch (event.getId()) {
            case R.string.event_game_play_load_old_game:
            case R.string.event_game_play_release_card:
                this.stateMachine.setState(GameStateMachine.State.InGameIdle);
                break;
            case R.string.event_game_play_touch_move:
                GamePlayTouchMoveEvent gtme = (GamePlayTouchMoveEvent) event;
                GamePlayManager.getInstance().getCurrentGamePlayHandler().moveHoldingCard(gtme.getX(), gtme.getY());
                break;
            case R.string.event_game_play_touch_up:
                // The casts assume events with these ids are the matching touch event classes
                // carrying the touch point.
                GamePlayTouchUpEvent gtue = (GamePlayTouchUpEvent) event;
                GamePlayManager.getInstance().getCurrentGamePlayHandler().releaseHoldingCard(gtue.getX(), gtue.getY());
                break;
            case R.string.event_game_play_card_move_start:
                this.stateMachine.setState(GameStateMachine.State.InGameMoveAnimation);
                break;
            case R.string.event_game_play_win:
                this.stateMachine.setState(GameStateMachine.State.Win);
                break;
            case R.string.event_main_activity_resume:
                // On resume the distribution is reset and the held card is cleared in the handler,
                // but the state stays Hold until a release or load event arrives.
                GamePlayManager.getInstance().getCurrentGamePlayHandler().resetDistribute();
                GamePlayManager.getInstance().getCurrentGamePlayHandler().clearHoldingCard();
                break;
            case R.string.event_main_activity_pause:
                // App pause saves the game temporarily while the card is still held.
                GamePlayManager.getInstance().getCurrentGamePlayHandler().temporarySave();
                break;
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }
}
