package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.OnClickNewGameEvent;
import com.alvolor.solitaireandroid.events.ReplayGameEvent;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Shown when no move is left (GamePlayHandler pauses the game timer first). New game and replay
 * go through the same events as the play menu; undo and the overlay go back to the game.
 */
public class LosePopupFragment extends SolitaireBaseFragment {

    @Override
    public String getScreenName() {
        return "LosePopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_lose_title);
        ((TextView) view.findViewById(R.id.uiPopupMessage)).setText(R.string.ui_lose_message);

        Button newGameButton = view.findViewById(R.id.uiPopupButton1);
        newGameButton.setText(R.string.ui_lose_new_game);
        newGameButton.setOnClickListener(v -> onClickNewGame());

        Button replayButton = view.findViewById(R.id.uiPopupButton2);
        replayButton.setText(R.string.ui_lose_replay);
        replayButton.setOnClickListener(v -> onClickReplay());

        Button undoButton = view.findViewById(R.id.uiPopupButton3);
        undoButton.setText(R.string.ui_lose_undo);
        undoButton.setOnClickListener(v -> onClickUndo());

        view.findViewById(R.id.overlay).setOnClickListener(v -> onClickBackToGame());

        return view;
    }

    private void closeAndRemoveFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void onClickNewGame() {
        SoundManager.playPopup();
        closeAndRemoveFragment();
        EagerEventDispatcher.dispatch(new OnClickNewGameEvent(true));
    }

    private void onClickReplay() {
        SoundManager.playPopup();
        closeAndRemoveFragment();
        EagerEventDispatcher.dispatch(new ReplayGameEvent());
    }

    private void onClickUndo() {
        onClickBackToGame();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().undo();
    }

    private void onClickBackToGame() {
        SoundManager.playPopup();
        closeAndRemoveFragment();
        resumeTimer();
    }

    private void resumeTimer() {
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        if (handler != null) {
            handler.getRecorder().timerResume();
        }
    }

    /**
     * Back pops this popup (it is on the back stack), so the game goes on.
     */
    @Override
    public void onBackEventPressed() {
        resumeTimer();
    }
}
