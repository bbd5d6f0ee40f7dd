/*
 * Base of the gameplay state machine: each state logs on enter and exit, answers canDoThis for
 * each interaction kind, and reacts to events, mostly by asking the shared GameStateMachine to
 * switch states.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;

abstract public class GameState {
    protected GameStateMachine stateMachine = null;

    public GameState(GameStateMachine gameStateMachine) {
        stateMachine = gameStateMachine;
    }

    public void onEnter() {
        Log.d("==GameState==", this.getClass().getSimpleName() + " onEnter");
    }

    public void onEvent(@NonNull Event event) {
        // Every subclass calls this first, so the new-game and no-game events switch state from
        // any state.
        switch (event.getId()) {
            case R.string.event_game_play_start_new_game:
                this.stateMachine.setState(GameStateMachine.State.NewGame);
                break;
            case R.string.event_game_play_no_game:
                this.stateMachine.setState(GameStateMachine.State.NoGame);
                break;
        }
    }

    public void onExit() {
        Log.d("==GameState==", this.getClass().getSimpleName() + " onExit");
    }

    /**
     * Each subclass lists the interaction kinds it allows and returns false for the rest.
     */
    public abstract boolean canDoThis(CheckInteractType checkInteractType);
}
