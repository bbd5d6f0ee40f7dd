package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.RewardedVideoManager;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUiController;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Shown when the shuffle button is pressed with no shuffle left and ads on: a rewarded video adds
 * one shuffle to the saved count the shuffle button uses.
 */
public class ShufflePopupFragment extends SolitaireBaseFragment {

    @Override
    public String getScreenName() {
        return "ShufflePopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_shuffle_title);
        ((TextView) view.findViewById(R.id.uiPopupMessage)).setText(R.string.ui_shuffle_message);

        Button watchButton = view.findViewById(R.id.uiPopupButton1);
        watchButton.setText(R.string.ui_shuffle_watch);
        watchButton.setOnClickListener(v -> onClickWatchAd());

        Button closeButton = view.findViewById(R.id.uiPopupButton2);
        closeButton.setText(R.string.ui_close);
        closeButton.setOnClickListener(v -> onClickClose());

        view.findViewById(R.id.uiPopupButton3).setVisibility(View.GONE);
        view.findViewById(R.id.overlay).setOnClickListener(v -> onClickClose());

        return view;
    }

    private void closeAndRemoveFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void onClickClose() {
        SoundManager.playPopup();
        closeAndRemoveFragment();
    }

    private void onClickWatchAd() {
        SoundManager.playPopup();
        if (RewardedVideoManager.sharedInstance().isAdAvailable()) {
            RewardedVideoManager.sharedInstance().showRewardedAd(getActivity(), this::onWatchAdFinished, getScreenName());
        } else if (getActivity() != null) {
            FloatingTextTool.showFloatingText(getResources().getString(NetworkAvailabilityHelper.isNetworkAvailable()
                    ? R.string.revive_no_ads : R.string.revive_no_network), (SolitaireBaseActivity) getActivity());
        }
    }

    private void onWatchAdFinished() {
        SaveDataManager saveDataManager = SaveDataManager.getInstance();
        int count = saveDataManager.loadInt(GamePlayUiController.KEY_SHUFFLE_HINT_AVAILABLE, 0);
        // A count below zero (possible with ads off) starts again from zero.
        saveDataManager.saveInt(GamePlayUiController.KEY_SHUFFLE_HINT_AVAILABLE, Math.max(count, 0) + 1);
        GamePlayManager.getInstance().getGamePlayUiController().updateButtonImageByHandedness();
        closeAndRemoveFragment();
    }
}
