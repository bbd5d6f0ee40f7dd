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
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Offered instead of the lose popup while the game can still be revived. With ads on, the revive
 * costs a rewarded video; without ads it is free. Refusing, or no video to show, leads to the lose
 * popup.
 */
public class RevivePopupFragment extends SolitaireBaseFragment {

    private boolean firstCreate = true;

    @Override
    public String getScreenName() {
        return "RevivePopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            firstCreate = savedInstanceState.getBoolean("firstCreate");
        }

        View view = inflater.inflate(R.layout.ui_popup, container, false);

        ((TextView) view.findViewById(R.id.uiPopupTitle)).setText(R.string.ui_revive_title);
        ((TextView) view.findViewById(R.id.uiPopupMessage)).setText(FeatureAvailabilityHelper.shouldShowAds()
                ? R.string.ui_revive_message : R.string.ui_revive_message_free);

        Button acceptButton = view.findViewById(R.id.uiPopupButton1);
        acceptButton.setText(R.string.ui_revive_accept);
        acceptButton.setOnClickListener(v -> onClickAccept());

        Button refuseButton = view.findViewById(R.id.uiPopupButton2);
        refuseButton.setText(R.string.ui_revive_refuse);
        refuseButton.setOnClickListener(v -> onClickRefuse());

        view.findViewById(R.id.uiPopupButton3).setVisibility(View.GONE);
        view.findViewById(R.id.overlay).setOnClickListener(v -> onClickRefuse());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Counted once per popup, not again when it is rebuilt from saved state.
        if (firstCreate) {
            firstCreate = false;
            GamePlayManager.getInstance().getCurrentGamePlayHandler().onReviveShow();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstCreate", firstCreate);
    }

    private void closeAndRemoveFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    private void onClickAccept() {
        SoundManager.playPopup();

        if (!FeatureAvailabilityHelper.shouldShowAds()) {
            revive();
        } else if (RewardedVideoManager.sharedInstance().isAdAvailable()) {
            RewardedVideoManager.sharedInstance().showRewardedAd(getActivity(), this::revive, getScreenName());
        } else {
            // No video: the player is told why and the game ends as a loss.
            if (getActivity() != null) {
                FloatingTextTool.showFloatingText(getResources().getString(NetworkAvailabilityHelper.isNetworkAvailable()
                        ? R.string.revive_no_ads : R.string.revive_no_network), (SolitaireBaseActivity) getActivity());
            }
            GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
            handler.onReviveFail();
            closeAndRemoveFragment();
            handler.forceShowLosePopup();
        }
    }

    private void revive() {
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        handler.onReviveAccept();
        closeAndRemoveFragment();
        handler.revive();
    }

    private void onClickRefuse() {
        SoundManager.playPopup();
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        handler.refuseRevive();
        closeAndRemoveFragment();
        handler.forceShowLosePopup();
    }
}
