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
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Spider suit count picker of the settings screen (1, 2 or 4 suits). A tap saves the choice,
 * retitles the draw row and closes.
 */
public class SpiderSuitFragment extends SolitaireBaseFragment {

    private static final float SELECT_ALPHA = 1.0f;
    private static final float UNSELECT_ALPHA = 0.5f;

    @Override
    public String getScreenName() {
        return "SpiderSuitFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_spider_suit_title);
        view.findViewById(R.id.uiPopupMessage).setVisibility(View.GONE);

        SpiderCustomizeSetting.SpiderNumberOfSuit current = SettingManager.getInstance().getSpiderSuitOption();

        // None is shown as one suit, as the settings row does.
        setOptionButton(view.findViewById(R.id.uiPopupButton1), R.string.ui_spider_suit_one,
                SpiderCustomizeSetting.SpiderNumberOfSuit.One,
                current != SpiderCustomizeSetting.SpiderNumberOfSuit.Two && current != SpiderCustomizeSetting.SpiderNumberOfSuit.Four);
        setOptionButton(view.findViewById(R.id.uiPopupButton2), R.string.ui_spider_suit_two,
                SpiderCustomizeSetting.SpiderNumberOfSuit.Two, current == SpiderCustomizeSetting.SpiderNumberOfSuit.Two);
        setOptionButton(view.findViewById(R.id.uiPopupButton3), R.string.ui_spider_suit_four,
                SpiderCustomizeSetting.SpiderNumberOfSuit.Four, current == SpiderCustomizeSetting.SpiderNumberOfSuit.Four);

        view.findViewById(R.id.overlay).setOnClickListener(v -> {
            SoundManager.playPopup();
            closePopup();
        });

        return view;
    }

    private void setOptionButton(Button button, int textId, SpiderCustomizeSetting.SpiderNumberOfSuit option, boolean selected) {
        button.setText(textId);
        button.setAlpha(selected ? SELECT_ALPHA : UNSELECT_ALPHA);
        button.setOnClickListener(v -> onSelect(option));
    }

    private void onSelect(SpiderCustomizeSetting.SpiderNumberOfSuit option) {
        SoundManager.playPopup();
        SettingManager.getInstance().setSpiderSuit(option);

        if (getActivity() instanceof SettingActivity) {
            ((SettingActivity) getActivity()).initDrawTitle(GamePlayMode.Spider);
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
