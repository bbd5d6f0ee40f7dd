/*
 * Resolves which of the main activity's six button regions and text labels host each control,
 * mirroring the layout when SettingManager's handedness flag is true. Config flags choose whether
 * shuffle replaces the more-games button and whether it then trades places with play, and a
 * remove-ads purchase swaps the no-ads button for restore in the same region. Every view lookup
 * goes through GamePlayManager's stored main activity, so it needs setMainActivityAndInitialize to
 * have run; the two landscape checks return false on failure instead.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.store.IAPHistory;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

public class GamePlayUIHelper {
    /**
     * Default layout (handedness false): settings 6, no-ads or restore 1, undo 2, hint 3, play 4,
     * more games 5; with handedness true each control moves to region 7 minus that number, e.g.
     * hint goes from 3 to 4.
     */
    public static ImageView getHintButtonView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();
        return (isLeft) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion4)
                : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion3);
    }

    public static TextView getHintTextView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();
        return (isLeft) ? (TextView) mainActivity.findViewById(R.id.buttonRegion4Text)
                : (TextView) mainActivity.findViewById(R.id.buttonRegion3Text);
    }

    public static boolean getIsSwitchingPlayButton() {
        return ConfigManager.getInstance().getBooleanConfig("enableFeatures", "switchShufflePlayButton", "value");
    }

    public static boolean getIsUsingShuffleButton() {
        return ConfigManager.getInstance().getBooleanConfig("enableFeatures", "changeMoreGameToShuffleButton", "value");
    }

    /**
     * Null when shuffle replaces more games, since that region then belongs to the shuffle or play
     * button.
     */
    public static ImageView getMoreGamesButtonView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isShuffle = getIsUsingShuffleButton();

        if (!isShuffle) {
            boolean isLeft = SettingManager.getInstance().getHandedness();
            return (isLeft) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion2)
                    : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion5);
        }
        return null;
    }

    /**
     * Null once the remove-ads purchase is recorded; the same region then belongs to
     * getRestoreButtonView, so exactly one of the two returns a view.
     */
    public static ImageView getNoAdsButtonView() {
        if (shouldShowRestoreButton()) {
            return null;
        }

        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();
        return (isLeft) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion6)
                : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion1);
    }

    /**
     * Any orientation other than portrait or landscape, such as undefined, yields an empty string.
     */
    public static String getOrientationString(Configuration config) {
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";
            default:
                return "";
        }
    }

    /**
     * Play moves to the more-games region (5, or 2 mirrored) only when both shuffle flags are on;
     * the switch flag alone changes nothing.
     */
    public static ImageView getPlayButtonView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isShuffle = getIsUsingShuffleButton();
        boolean isSwitch = getIsSwitchingPlayButton();

        boolean isLeft = SettingManager.getInstance().getHandedness();

        if (isLeft) {
            return (isShuffle && isSwitch) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion2)
                    : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion3);
        } else {
            return (isShuffle && isSwitch) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion5)
                    : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion4);
        }
    }

    public static ImageView getRestoreButtonView() {
        if (!shouldShowRestoreButton()) {
            return null;
        }

        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();
        return (isLeft) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion6)
                : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion1);
    }

    public static ImageView getSettingButtonView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();
        return (isLeft) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion1)
                : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion6);
    }

    /**
     * With both flags on, shuffle takes play's default region (4, or 3 mirrored); with only the
     * shuffle flag it takes the more-games region (5, or 2); otherwise there is no shuffle button
     * and null is returned.
     */
    public static ImageView getShuffleButtonView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isShuffle = getIsUsingShuffleButton();
        boolean isSwitch = getIsSwitchingPlayButton();

        if (isShuffle && isSwitch) {
            boolean isLeft = SettingManager.getInstance().getHandedness();
            return (isLeft) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion3)
                    : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion4);
        } else if (isShuffle) {
            boolean isLeft = SettingManager.getInstance().getHandedness();
            return (isLeft) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion2)
                    : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion5);
        }
        return null;
    }

    /**
     * Follows the same three cases as getShuffleButtonView, returning the matching text label.
     */
    public static TextView getShuffleTextView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isShuffle = getIsUsingShuffleButton();
        boolean isSwitch = getIsSwitchingPlayButton();

        if (isShuffle && isSwitch) {
            boolean isLeft = SettingManager.getInstance().getHandedness();
            return (isLeft) ? (TextView) mainActivity.findViewById(R.id.buttonRegion3Text)
                    : (TextView) mainActivity.findViewById(R.id.buttonRegion4Text);
        } else if (isShuffle) {
            boolean isLeft = SettingManager.getInstance().getHandedness();
            return (isLeft) ? (TextView) mainActivity.findViewById(R.id.buttonRegion2Text)
                    : (TextView) mainActivity.findViewById(R.id.buttonRegion5Text);
        }
        return null;
    }

    public static ImageView getUndoButtonView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();
        return (isLeft) ? (ImageView) mainActivity.findViewById(R.id.buttonClickRegion5)
                : (ImageView) mainActivity.findViewById(R.id.buttonClickRegion2);
    }

    public static TextView getUndoTextView() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();
        return (isLeft) ? (TextView) mainActivity.findViewById(R.id.buttonRegion5Text)
                : (TextView) mainActivity.findViewById(R.id.buttonRegion2Text);
    }

    /**
     * Any exception, such as a null activity, is reported as not landscape.
     */
    public static boolean isActivityLandscape(Activity activity) {
        try {
            return (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false before a main activity has been stored, because the null dereference is
     * caught.
     */
    public static boolean isLandscapeMode() {
        try {
            MainActivity activity = GamePlayManager.getInstance().getMainActivity();
            return (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * GONE removes the region from layout rather than just hiding it; this and the visible variant
     * change views, so they belong on the UI thread.
     */
    public static void setNoAdsButtonInvisible() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();

        if (isLeft) {
            mainActivity.findViewById(R.id.buttonClickRegion6).setVisibility(View.GONE);
        } else {
            mainActivity.findViewById(R.id.buttonClickRegion1).setVisibility(View.GONE);
        }
    }

    public static void setNoAdsButtonVisible() {
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        boolean isLeft = SettingManager.getInstance().getHandedness();

        if (isLeft) {
            mainActivity.findViewById(R.id.buttonClickRegion6).setVisibility(View.VISIBLE);
        } else {
            mainActivity.findViewById(R.id.buttonClickRegion1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A recorded remove-ads purchase turns the no-ads slot into the restore slot.
     */
    public static boolean shouldShowRestoreButton() {
        return IAPHistory.hasBoughtIAP("com.alvolor.solitaireandroid.removeads");
    }
}
