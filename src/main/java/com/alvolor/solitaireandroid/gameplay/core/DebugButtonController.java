/*
 * Backs the in-game debug menu. Each handler flips a global debug flag, or drives GamePlayManager,
 * UserDataManager and related managers, and often relabels the pressed button with the new state.
 * The menu fragment is opened and closed through one toggle that tracks it in a field. Subclasses
 * supply the four game-specific abstract hooks.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.system.TipsManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.membership.MembershipManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.DebugFragment;
import com.alvolor.solitaireandroid.winningDeck.WinningDeckRecord;

public abstract class DebugButtonController {
    /**
     * Non-null exactly while the menu is open through toggleDebugMenu. It is the only record of
     * that state.
     */
    private DebugFragment debugFragment;
    /**
     * Found on first use in setAutoPlayDisplayText and cached after that.
     */
    private Button autoPlayButton;
    public abstract void debugWinnableHard(final View v);
    public abstract void debugReviveDeck(final View v);
    public abstract void debugLoseHard(final View v);
    public abstract void debugSetAutoPlaySeed(final View view, long seed);

    /**
     * If the menu is open, it is closed and the field cleared. Otherwise a new fragment is
     * transitioned into debug_frame.
     */
    private void toggleDebugMenu() {
        final MainActivity activity = GamePlayManager.getInstance().getMainActivity();
        if (debugFragment != null) {
            debugFragment.closeMenu();
            debugFragment = null;
        } else {
            debugFragment = new DebugFragment();
            TransitionManager.getInstance().fragmentTransition(activity, activity, R.id.debug_frame, debugFragment, true, false);
        }
    }

    public void debugAddExp(final View view) {
        UserDataManager.getInstance().gainExperience(1000);
    }

    /**
     * The flag flips first, so the label and the branch below both use the new value. Turning auto
     * play on runs seeds startSeed..endSeed, and turning it off saves the winning-deck record.
     */
    public void debugAutoPlay(final View view, long startSeed, long endSeed) {
        GlobalDebugVariables.isAutoPlayMode = !GlobalDebugVariables.isAutoPlayMode;
        if (view instanceof Button) {
            ((Button) view).setText("Auto play:" + GlobalDebugVariables.isAutoPlayMode);
        }

        if (GlobalDebugVariables.isAutoPlayMode) {
            GamePlayManager.getInstance().autoPlay(startSeed, endSeed);
        } else {
            WinningDeckRecord.saveRecord();
        }
    }

    public void debugAutoPlayAnimation(final View view) {
        // Flips the flag, and the label shows the value after the flip. The kill-ads and weak-AI
        // handlers follow the same pattern.
        GlobalDebugVariables.autoPlayWithoutAnimator = !GlobalDebugVariables.autoPlayWithoutAnimator;
        if (view instanceof Button) {
            ((Button) view).setText("Auto play ani:" + GlobalDebugVariables.autoPlayWithoutAnimator);
        }
    }

    public void debugCheatDeck(final View v) {
        // The deck number is set before newGame, so the Cheat-seeded game started next sees 0.
        GamePlayManager.getInstance().getCurrentGamePlayHandler().setCheatedDeckNumber(0);
        GamePlayManager.getInstance().getCurrentGamePlayHandler().newGame(SeedType.Cheat);
    }

    public void debugKillInterstitialAds(final View view) {
        GlobalDebugVariables.killInterstitialAds = !GlobalDebugVariables.killInterstitialAds;
        if (view instanceof Button) {
            ((Button) view).setText("Kill all interstitial ads:" + GlobalDebugVariables.killInterstitialAds);
        }
    }

    public void debugMainSeed(final View v, boolean showToastAfterSent) {
        // Sends the winning-deck record through the main activity. The flag decides whether a
        // toast follows the send.
        WinningDeckRecord.mailRecord(GamePlayManager.getInstance().getMainActivity(), showToastAfterSent);
    }

    public void debugMembership(final View v) {
        // Sets the membership points to the current tier's game count. The tier name is read after
        // that update, so the label shows the tier as it is afterwards. The cast needs v to be a
        // Button, or a ClassCastException is thrown.
        UserDataManager.getInstance().setMembershipPoint(
                MembershipManager.getInstance().getCurrentTierData().getNumberOfGames()
        );
        ((Button)v).setText("Membership: " + MembershipManager.getInstance().getCurrentTier().name());
        UserDataManager.getInstance().setShowMembershipPopup(true);
    }

    public void debugPlayPreMade(View view, int preMadeIndex) {
        GamePlayManager.getInstance().getCurrentGamePlayHandler().startGameWithPreMade(preMadeIndex);
        if (view instanceof Button) {
            ((Button) view).setText("PreMade:" + preMadeIndex);
        }
    }

    public void debugPlaySeed(View view, long seed) {
        GamePlayManager.getInstance().getCurrentGamePlayHandler().startGameWithSeed(seed);
        if (view instanceof Button) {
            ((Button) view).setText("Play seed:" + seed);
        }
    }

    public void debugSetLevel(float level) {
        UserDataManager.getInstance().setLevel(level);
        // Sets the level directly and then shows the reward popup with a null argument.
        GamePlayManager.getInstance().getCurrentGamePlayHandler().showRewardPopup(null);
    }

    public void debugShowLose(final View view) {
        // When the menu is open, toggling closes it before the lose popup shows. The revive and
        // tip handlers do the same.
        toggleDebugMenu();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().showLosePopup();
    }

    public void debugShowRateMe(final View v) {
        GamePlayManager.getInstance().getCurrentGamePlayHandler().showRateMePopup();
    }

    public void debugShowRevive(final View v) {
        toggleDebugMenu();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().showRevivePopup();
    }

    public void debugShowSeed(final View v) {
        // Only relabels the button. The seed is read from the current handler's table.
        GamePlayHandler currentGamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        if (v instanceof Button) {
            ((Button) v).setText("show seed: " + currentGamePlayHandler.getGameTable().getCurrentSeed());
        }
    }

    public void debugShowUpdate(View v) {
        GamePlayManager.getInstance().getMainActivity().showUpdatePopup(null);
    }

    public void debugTipPopup() {
        toggleDebugMenu();
        TipsManager.getInstance().isShow = true;
        // Cycles the tip index through 0..3, so index 3 wraps to 0.
        TipsManager.getInstance().currentTipIndex++;
        TipsManager.getInstance().currentTipIndex %= 4;
        GamePlayManager.getInstance().getCurrentGamePlayHandler().showGameTip();
    }

    public void debugWeakAi(final View view) {
        GlobalDebugVariables.weakAi = !GlobalDebugVariables.weakAi;
        if (view instanceof Button) {
            ((Button) view).setText("weak Ai:" + GlobalDebugVariables.weakAi);
        }
    }

    public void setAutoPlayDisplayText(String text) {
        final String displayText = text;
        final MainActivity activity = GamePlayManager.getInstance().getMainActivity();
        // View changes are posted to the UI thread, and the button is looked up once and then
        // reused.
        activity.runOnUiThread(() -> {
            if (autoPlayButton == null) {
                autoPlayButton =  (Button)activity.findViewById(R.id.debugButton5);
            }
            autoPlayButton.setText(displayText);
        });
    }

    public void setupDebugMenu() {
        ImageView button = (ImageView) GamePlayManager.getInstance().getMainActivity().findViewById(R.id.debugMenuButton);
        // The menu button is shown and wired only in debuggable builds or when forced. When forced
        // in a non-debuggable build it is drawn at double scale. Otherwise it is left untouched,
        // with no click listener.
        if (AppInfo.debuggable() || GlobalDebugVariables.forceShowDebugMenu) {
            button.setVisibility(View.VISIBLE);
            if (!AppInfo.debuggable() && GlobalDebugVariables.forceShowDebugMenu) {
                button.setScaleX(2);
                button.setScaleY(2);
            }
            button.setOnClickListener(v -> toggleDebugMenu());
        }
    }
}
