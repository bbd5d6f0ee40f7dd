package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.GoogleAchievementManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.googleSavedGame.GoogleSavedGameManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Google Play Games options of the settings screen, opened once the player is signed in:
 * achievements and the saved games list (picking a save there loads it).
 */
public class GooglePlayOptionFragment extends SolitaireBaseFragment {

    @Override
    public String getScreenName() {
        return "GooglePlayOptionFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_google_play_title);
        view.findViewById(R.id.uiPopupMessage).setVisibility(View.GONE);

        Button achievementsButton = view.findViewById(R.id.uiPopupButton1);
        achievementsButton.setText(R.string.ui_google_play_achievements);
        achievementsButton.setOnClickListener(v -> {
            SoundManager.playPopup();
            GoogleAchievementManager.getInstance().showAchievements();
        });

        Button savedGamesButton = view.findViewById(R.id.uiPopupButton2);
        savedGamesButton.setText(R.string.ui_google_play_saved_games);
        savedGamesButton.setOnClickListener(v -> {
            SoundManager.playPopup();
            GoogleSavedGameManager.getInstance().showSavedGames();
        });

        Button closeButton = view.findViewById(R.id.uiPopupButton3);
        closeButton.setText(R.string.ui_close);
        closeButton.setOnClickListener(v -> closePopup());
        view.findViewById(R.id.overlay).setOnClickListener(v -> closePopup());

        return view;
    }

    private void closePopup() {
        SoundManager.playPopup();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        } else {
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        }
    }
}
