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
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Confirms that a Google Play saved game was loaded (GoogleSavedGameManager shows it after
 * applying the snapshot).
 */
public class CloudSaveFragment extends SolitaireBaseFragment {

    @Override
    public String getScreenName() {
        return "CloudSaveFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_cloud_save_title);
        ((TextView) view.findViewById(R.id.uiPopupMessage)).setText(R.string.ui_cloud_save_message);

        Button okButton = view.findViewById(R.id.uiPopupButton1);
        okButton.setText(R.string.ui_ok);
        okButton.setOnClickListener(v -> closePopup());

        view.findViewById(R.id.uiPopupButton2).setVisibility(View.GONE);
        view.findViewById(R.id.uiPopupButton3).setVisibility(View.GONE);
        view.findViewById(R.id.overlay).setOnClickListener(v -> closePopup());

        return view;
    }

    private void closePopup() {
        SoundManager.playPopup();
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }
}
