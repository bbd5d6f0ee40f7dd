package com.alvolor.solitaireandroid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.DebugButtonController;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

/**
 * Debug menu of debuggable builds, opened and closed by the debug button through
 * DebugButtonController; each button runs one of the controller's debug actions.
 */
public class DebugFragment extends SolitaireBaseFragment {

    /**
     * Seed range played by the auto-play button.
     */
    private static final long AUTO_PLAY_START_SEED = 1;
    private static final long AUTO_PLAY_END_SEED = 1000;

    @Override
    public String getScreenName() {
        return "DebugFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_debug_menu, container, false);
        final DebugButtonController controller = GamePlayManager.getInstance().getCurrentGamePlayHandler().getDebugButtonController();

        setButton(view, R.id.debugButton1, "Winnable hard", controller::debugWinnableHard);
        setButton(view, R.id.debugButton2, "Revive deck", controller::debugReviveDeck);
        setButton(view, R.id.debugButton3, "Lose hard", controller::debugLoseHard);
        setButton(view, R.id.debugButton4, "Cheat deck", controller::debugCheatDeck);
        setButton(view, R.id.debugButton5, "Auto play", v -> controller.debugAutoPlay(v, AUTO_PLAY_START_SEED, AUTO_PLAY_END_SEED));
        setButton(view, R.id.debugButton6, "Auto play ani", controller::debugAutoPlayAnimation);
        setButton(view, R.id.debugButton7, "Add exp", controller::debugAddExp);
        setButton(view, R.id.debugButton8, "Membership", controller::debugMembership);
        setButton(view, R.id.debugButton9, "Show seed", controller::debugShowSeed);
        setButton(view, R.id.debugButton10, "Show lose", controller::debugShowLose);
        setButton(view, R.id.debugButton11, "Show revive", controller::debugShowRevive);
        setButton(view, R.id.debugButton12, "Show rate me", controller::debugShowRateMe);
        setButton(view, R.id.debugButton13, "Show update", controller::debugShowUpdate);
        setButton(view, R.id.debugButton14, "Tip popup", v -> controller.debugTipPopup());
        setButton(view, R.id.debugButton15, "Weak AI", controller::debugWeakAi);
        setButton(view, R.id.debugButton16, "Kill interstitial ads", controller::debugKillInterstitialAds);

        return view;
    }

    private void setButton(View root, int id, String text, View.OnClickListener listener) {
        Button button = root.findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void closeMenu() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }
}
