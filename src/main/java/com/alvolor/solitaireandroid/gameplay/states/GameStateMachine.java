/*
 * Singleton that owns one GameState handler per State value and passes every event it receives to
 * the handler that is active. Handlers change state by calling setState, which runs the old
 * handler's onExit and then the new handler's onEnter. Until init is called the active handler is
 * null, so canDoThis returns false and events are dropped. init enters NoGame and then subscribes
 * this machine to every gameplay and activity event id. From then on, the active handler decides
 * what each event does.
 */
package com.alvolor.solitaireandroid.gameplay.states;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;

import java.util.HashMap;

public class GameStateMachine extends ManagerBase {
    /**
     * None is the starting value and has no handler in gameStates. Each of the other values gets
     * exactly one handler object, built in the constructor.
     */
    public enum State {
        None,
        NoGame,
        NewGame,
        InGameIdle,
        InGameHold,
        InGameMoveAnimation,
        InGameHint,
        AutoComplete,
        Win,
        LevelComplete,
        HowToWin,
        InHowToWinAnimation
    }

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static GameStateMachine instance;
    /**
     * Raw map from State to GameState, so setState casts each lookup. Handler objects are built
     * once and reused, so any fields they hold carry over across later visits to the same state.
     */
    private HashMap gameStates;
    private State currentState;
    /**
     * Handler for currentState. It stays null while currentState is None.
     */
    private GameState currentGameState;


    /**
     * Each handler gets this machine as its parent so it can call setState from its own event
     * handling.
     */
    private GameStateMachine() {
        super();

        gameStates = new HashMap();
        currentState = State.None;

        // init states
        gameStates.put(State.NoGame, new GameStateNoGame(this));
        gameStates.put(State.NewGame, new GameStateNewGame(this));
        gameStates.put(State.InGameIdle, new GameStateInGameIdle(this));
        gameStates.put(State.InGameHold, new GameStateInGameHold(this));
        gameStates.put(State.InGameMoveAnimation, new GameStateInGameMoveAnimation(this));
        gameStates.put(State.InGameHint, new GameStateInGameHint(this));
        gameStates.put(State.AutoComplete, new GameStateAutoComplete(this));
        gameStates.put(State.Win, new GameStateWin(this));
        gameStates.put(State.LevelComplete, new GameStateLevelComplete(this));
        gameStates.put(State.HowToWin, new GameStateHowToWin(this));
        gameStates.put(State.InHowToWinAnimation, new GameStateInHowToWinAnimation(this));
    }

    /**
     * The null check is repeated inside this synchronized method because getInstance checks
     * without locking, so a second caller that waited on the lock finds the instance already
     * built.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("GameStateMachine");
            instance = new GameStateMachine();
            ManagerInstantiateRecorder.finishInitialization("GameStateMachine");
        }
    }

    /**
     * The unlocked check lets every call after the first one skip the synchronized method.
     */
    public static GameStateMachine getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /**
     * Package-private, so only classes in this package switch states. Setting the state that is
     * already current does nothing, so onEnter and onExit do not run again. Example: going from
     * NoGame to InGameIdle runs NoGame.onExit, updates currentState, looks up the idle handler and
     * then runs its onEnter. The new handler is therefore already current while its onEnter runs.
     */
    void setState(State newStateName) {
        if (currentState != newStateName) {
            if (currentGameState != null) {
                currentGameState.onExit();
            }

            currentState = newStateName;
            // For State.None the lookup returns null, and the machine then does nothing until a
            // state with a handler is set.
            currentGameState = (GameState)gameStates.get(currentState);

            if (currentGameState != null) {
                currentGameState.onEnter();
            }
        }
    }

    /**
     * Answers whether an interaction type is allowed by asking the active handler. When no handler
     * is active, nothing is allowed.
     */
    public boolean canDoThis(CheckInteractType checkInteractType) {
        if (currentGameState == null) {
            return false;
        }

        return currentGameState.canDoThis(checkInteractType);
    }

    @Override
    protected void onConfigUpdated() {

    }

    /**
     * Call once after getInstance. NoGame is set before any listener is added, so events received
     * after registration already have a handler. The machine listens for every id itself, and each
     * handler ignores ids its switch does not list.
     */
    public void init() {
        setState(State.NoGame);

        EagerEventDispatcher.addUniqueListener(R.string.event_main_activity_init_game, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_main_activity_pause, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_main_activity_resume, this);

        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_start_new_game, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_load_old_game, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_card_move_start, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_card_move_finish, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_hint_start, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_hint_finish, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_hold_card, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_release_card, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_touch_down, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_touch_up, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_touch_move, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_auto_complete, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_win, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_level_complete, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_no_game, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_start_how_to_win, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_play_stop_how_to_win, this);
    }

    /**
     * A transition triggered inside the handler's onEvent takes effect for the next event, not
     * this one.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        if (currentGameState != null) {
            currentGameState.onEvent(event);
        }
    }
}
