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
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Shown when a how-to-win demonstration stops. The demonstrated deal is the handler's replay seed,
 * so "play" replays it; the other choice deals a new game, since the board is the demo's.
 */
public class TryNowSeedPopupFragment extends SolitaireBaseFragment {

    @Override
    public String getScreenName() {
        return "TryNowSeedPopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_try_now_title);
        ((TextView) view.findViewById(R.id.uiPopupMessage)).setText(R.string.ui_try_now_message);

        Button playButton = view.findViewById(R.id.uiPopupButton1);
        playButton.setText(R.string.ui_try_now_play);
        playButton.setOnClickListener(v -> onClickPlaySeed());

        Button newGameButton = view.findViewById(R.id.uiPopupButton2);
        newGameButton.setText(R.string.ui_try_now_new_game);
        newGameButton.setOnClickListener(v -> onClickNewGame());

        view.findViewById(R.id.uiPopupButton3).setVisibility(View.GONE);
        view.findViewById(R.id.overlay).setOnClickListener(v -> onClickNewGame());

        return view;
    }

    private void closeAndRemoveFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void onClickPlaySeed() {
        SoundManager.playPopup();
        closeAndRemoveFragment();
        EagerEventDispatcher.dispatch(new ReplayGameEvent());
    }

    private void onClickNewGame() {
        SoundManager.playPopup();
        closeAndRemoveFragment();
        EagerEventDispatcher.dispatch(new OnClickNewGameEvent(true));
    }
}
