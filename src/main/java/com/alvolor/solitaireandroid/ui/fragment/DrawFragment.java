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
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Klondike draw count picker of the settings screen. A tap saves the choice, retitles the draw row
 * and closes, as the other option pickers do.
 */
public class DrawFragment extends SolitaireBaseFragment {

    /**
     * The stored option is drawn at 1.0 alpha and the other at 0.5.
     */
    private static final float SELECT_ALPHA = 1.0f;
    private static final float UNSELECT_ALPHA = 0.5f;

    @Override
    public String getScreenName() {
        return "DrawFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_draw_title);
        view.findViewById(R.id.uiPopupMessage).setVisibility(View.GONE);

        KlondikeCustomizeSetting.DrawNumberOption current = SettingManager.getInstance().getDrawNumberOption();

        Button drawOneButton = view.findViewById(R.id.uiPopupButton1);
        drawOneButton.setText(R.string.ui_draw_one);
        drawOneButton.setAlpha(current != KlondikeCustomizeSetting.DrawNumberOption.Three ? SELECT_ALPHA : UNSELECT_ALPHA);
        drawOneButton.setOnClickListener(v -> onSelect(KlondikeCustomizeSetting.DrawNumberOption.One));

        Button drawThreeButton = view.findViewById(R.id.uiPopupButton2);
        drawThreeButton.setText(R.string.ui_draw_three);
        drawThreeButton.setAlpha(current == KlondikeCustomizeSetting.DrawNumberOption.Three ? SELECT_ALPHA : UNSELECT_ALPHA);
        drawThreeButton.setOnClickListener(v -> onSelect(KlondikeCustomizeSetting.DrawNumberOption.Three));

        view.findViewById(R.id.uiPopupButton3).setVisibility(View.GONE);
        view.findViewById(R.id.overlay).setOnClickListener(v -> {
            SoundManager.playPopup();
            closePopup();
        });

        return view;
    }

    private void onSelect(KlondikeCustomizeSetting.DrawNumberOption option) {
        SoundManager.playPopup();
        SettingManager.getInstance().setDraw(option);

        if (getActivity() instanceof SettingActivity) {
            ((SettingActivity) getActivity()).initDrawTitle(GamePlayMode.Klondike);
        }
        closePopup();
    }

    private void closePopup() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        } else {
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        }
    }
}
