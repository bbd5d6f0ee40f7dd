/*
 * Shows the play menu popup over the game. The player can cycle through available and unlocked
 * solitaire modes, then resume a saved game, reshuffle, or start a new game, possibly after an
 * interstitial or rewarded ad. The popup also opens the daily challenge, all modes, the profile or
 * settings. onCreate fixes the selected mode index, onCreateView picks one of two layouts by a
 * feature flag, and onViewCreated wires the buttons and fills the views. The selection lives in
 * ModeIconSet's static current mode, and game actions go through GamePlayManager's current
 * handler, ending by disposing this fragment.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.InterstitialManager;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.RewardedVideoManager;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.events.OnClickNewGameEvent;
import com.alvolor.solitaireandroid.events.ReplayGameEvent;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.ModeIconSet;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.gameplay.states.GameStateMachine;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.activity.SettingActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayMenuPopupFragment extends SolitaireBaseFragment {
    /**
     * Preview drawable names are built as prefix, then the mode's imageName, then postfix; for
     * example, an imageName of abc gives preview_abc_p.
     */
    private static final String PREFIX_PREVIEW = "preview_";
    private static final String POSTFIX_IMAGENAME = "_p";

    private View popupView = null;
    private Button replayOrResumeButton;
    /**
     * Indexed by each mode's pk_id and null until getModeIconSets first runs, which setCurrentMode
     * triggers through getModeIcon.
     */
    private Vector<ModeIconSet> modeIconSets;
    /**
     * True when the shared button reshuffles, false when it resumes a saved game of another mode;
     * setCurrentMode sets it and the button's listener reads it.
     */
    private boolean isReplay = true;
    /**
     * Read once in onCreate, so the ad icon and ad checks use the value from when the popup was
     * created.
     */
    private boolean shouldShowAds = false;

    @Override
    public String getScreenName() {
        return "PlayMenuPopupFragment";
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the static current mode is kept, so a mode the player browsed to survives;
        // only a fresh popup starts from the mode in settings.
        if (savedInstanceState == null) {
            ModeIconSet.setCurrentMode(SettingManager.getInstance().getCurrentGamePlayMode().ordinal());
        }

        shouldShowAds = FeatureAvailabilityHelper.shouldShowAds();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The V2 layout adds the player profile views that onViewCreated fills under the same
        // flag.
        if (FeatureManager.getInstance().isFeatureEnabled("isPlayPopupV2")) {
            popupView = inflater.inflate(R.layout.fragment_play_menu_popup_v2, container, false);
        }
        else {
            popupView = inflater.inflate(R.layout.fragment_play_menu_popup, container, false);
        }
        return popupView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Need to close since there is no handler.
        if  (GamePlayManager.getInstance().getCurrentGamePlayHandler() == null) {
            // Returning here matters because the button listeners and setCurrentMode call methods
            // on the current handler.
            closeAndRemoveFragment();
            return;
        }

        replayOrResumeButton = view.findViewById(R.id.replayButton);

        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "playMenuSettingButton", "value")) {
            setCloseButtonToSetting(view);
        }

        // canPlayInterstitialAd runs first, and when it succeeds the rewarded check is skipped by
        // short-circuit; each failing check logs a no-fill event.
        if (shouldShowAds && (canPlayInterstitialAd() || canPlayRewardedAds())) {
            view.findViewById(R.id.adsIcon).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.adsIcon).setVisibility(View.GONE);
        }

        // Must run before setPopupPage, because setCurrentMode builds modeIconSets through
        // getModeIcon and setModeSelectArrow iterates that field directly.
        setCurrentMode(ModeIconSet.getCurrentMode());
        setPopupPage();
        setRemoveNewGame();

        // The profile header views exist only in the V2 layout, so these fields stay null
        // otherwise and the setters below are called only here.
        if(FeatureManager.getInstance().isFeatureEnabled("isPlayPopupV2")) {
            playerIconImage = view.findViewById(R.id.playerIcon);
            playerNameText = view.findViewById(R.id.playerName);
            playerRankTitleText = view.findViewById(R.id.rankTitleText);
            playerRankValueText = view.findViewById(R.id.rankValueText);
            expValeText = view.findViewById(R.id.expProgressText);
            playerExpProgressBar = view.findViewById(R.id.expProgressBar);

            setPlayerIcon();
            setPlayerName();
            setPlayerExp();
            setPlayerRank();
        }
    }

    /**
     * True only when an interstitial is loaded and ads are enabled; otherwise a no-fill is logged
     * for this screen, so each call can add an analytics event.
     */
    private boolean canPlayInterstitialAd(){
        if (InterstitialManager.sharedInstance().isAdAvailable() && shouldShowAds) {
            return true;
        }
        AnalyticsManager.getInstance().logInterstitialAdNoFill(getScreenName());
        return false;
    }

    /**
     * Same test for rewarded video, with the same no-fill logging when it returns false.
     */
    private boolean canPlayRewardedAds(){
        if (RewardedVideoManager.sharedInstance().isAdAvailable() && shouldShowAds) {
            return true;
        }
        AnalyticsManager.getInstance().logInterstitialAdNoFill(getScreenName());
        return false;
    }

    private void closeAndRemoveFragment() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    //==========================================================================
    //= Popup
    //==========================================================================
    private void setPopupPage() {
        initDailyChallenge();
        setPopupButtonEvent(popupView);
        setModeSelectArrow();
    }

    private void setPopupButtonEvent(View v) {
        // Captured so the lambdas below can pass this fragment as the transition source.
        PlayMenuPopupFragment fragment = this;

        /* Profile Page */
        v.findViewById(R.id.playerIcon).setOnClickListener(v1 -> {
            SolitaireBaseFragment f = new ProfileFragment().setHasOverlay(true);
            if (getActivity() != null) {
                TransitionManager.getInstance().force().fragmentTransition(getActivity(), fragment, R.id.popup_frame, f, true, false);
            }
            SoundManager.playPopup();
        });

        v.findViewById(R.id.arrowLeft).setOnClickListener(v1 -> onClickLeft());
        v.findViewById(R.id.arrowRight).setOnClickListener(v1 -> onClickRight());
        v.findViewById(R.id.dailyChallengeButton).setOnClickListener(v1 -> onClickChallenge());
        v.findViewById(R.id.seeAllModeButton).setOnClickListener(v1 -> onClickSeeAllMode());
        v.findViewById(R.id.replayButton).setOnClickListener((l) -> {
            // The hint animation is stopped before any action that replaces or restarts the game.
            GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();
            if (isReplay) {
                onClickReplay();
            }
            else {
                onClickResume();
            }
        });

        v.findViewById(R.id.newGameButton).setOnClickListener((l) -> {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();
            onClickNewGame();
        });
        v.findViewById(R.id.newDealButton).setOnClickListener((l) -> {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();
            onClickNewGame();
        });

        v.findViewById(R.id.closeButton).setOnClickListener((l) -> {
            // Matches the label chosen in setCloseButtonToSetting: when both the config flag and
            // the state machine allow it, the button opens settings, otherwise it only closes.
            if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "playMenuSettingButton", "value") &&
                    GameStateMachine.getInstance().canDoThis(CheckInteractType.PlayMenuSettingButton)) {
                SoundManager.playPopup();
                TransitionManager.getInstance().activityTransition((MainActivity) getActivity(), fragment, SettingActivity.class, "SettingsScreen");

            } else {
                onClickClose();
            }
        });
        // Tapping outside the popup closes it like the close button.
        v.findViewById(R.id.overlay).setOnClickListener(v1 -> onClickClose());
    }

    private void setCloseButtonToSetting(View v) {
        // The label follows the same state machine check the click listener uses, so the text
        // reads settings only when a tap would open settings.
        if(GameStateMachine.getInstance().canDoThis(CheckInteractType.PlayMenuSettingButton)){
            ((Button) v.findViewById(R.id.closeButton)).setText(Application.getInstance().getResources().getText(R.string.setting_title));
        }else{
            ((Button) v.findViewById(R.id.closeButton)).setText(Application.getInstance().getResources().getText(R.string.common_close));
        }
    }

    private void setRemoveNewGame() {
        // Exactly one of the see-all-modes and new-deal containers is hidden, chosen by the
        // hideSeeAllMode config flag.
        if(ConfigManager.getInstance().getBooleanConfig("enableFeatures", "hideSeeAllMode", "value")) {
            popupView.findViewById(R.id.seeAllModeButtonConstraint).setVisibility(View.GONE);
        }
        else {
            popupView.findViewById(R.id.newDealButtonConstraint).setVisibility(View.GONE);
        }
    }

    private void setModeSelectArrow() {
        // Only modes that are both available and unlocked can be reached with the arrows.
        int countUnlockedMode = 0;
        for(ModeIconSet modeIconSet: modeIconSets) {
            if(modeIconSet.isAvailable() && modeIconSet.isUnlocked()) {
                countUnlockedMode++;
            }
        }

        // With zero or one playable mode there is nothing to cycle to, so both arrows shrink to
        // one pixel tall; their click listeners stay attached.
        if(countUnlockedMode <= 1) {
            View arrowLeft = popupView.findViewById(R.id.arrowLeft);
            ViewGroup.LayoutParams layoutParamsLeft = arrowLeft.getLayoutParams();

            View arrowRight = popupView.findViewById(R.id.arrowRight);
            ViewGroup.LayoutParams layoutParamsRight = arrowRight.getLayoutParams();

            layoutParamsLeft.height = 1;
            layoutParamsRight.height = 1;

            arrowLeft.setLayoutParams(layoutParamsLeft);
            arrowRight.setLayoutParams(layoutParamsRight);
        }
    }

    private void initDailyChallenge() {
        View button = popupView.findViewById(R.id.dailyChallengeButtonConstraint);
        // Checked for whichever mode is selected, so onClickLeft and onClickRight call this again
        // after switching.
        if(DailyChallengeManager.getInstance().isDailyChallengeAvailable(ModeIconSet.getCurrentMode())) {
            button.setVisibility(View.VISIBLE);
        }
        else {
            button.setVisibility(View.GONE);
        }
    }
    //==========================================================================
    //= Core
    //==========================================================================
    private void setCurrentMode(int index) {
        TextView modeTypeText = popupView.findViewById(R.id.modeType);
        ImageView contentImage = popupView.findViewById(R.id.contentImage);

        // The shared static selection is written first, so later actions such as new game, replay,
        // resume and daily challenge use the mode shown.
        ModeIconSet.setCurrentMode(index);

        GamePlayMode gamePlayMode = GamePlayMode.enumValue(index);
        View resumeButton = popupView.findViewById(R.id.replayButtonConstraint);

        // Resume is offered only for a mode that has a save and is not the mode in settings; for
        // the mode already in settings the button reshuffles instead.
        if(GamePlayHandler.hasSave(gamePlayMode) && gamePlayMode != SettingManager.getInstance().getCurrentGamePlayMode() ) {
            replayOrResumeButton.setText(getResources().getString(R.string.gameplay_option_text_resume));
            isReplay = false;
            resumeButton.setVisibility(View.VISIBLE);
        }
        else {
            replayOrResumeButton.setText(getResources().getString(R.string.gameplay_option_text_reshuffle));
            isReplay = true;

            int totalGame;
            // A mode without a record counts as zero games.
            if(UserDataManager.getInstance().getGameModeRecordData(gamePlayMode) != null) {
                totalGame = UserDataManager.getInstance().getGameModeRecordData(gamePlayMode).getTotalGame();
            }
            else {
                totalGame = 0;
            }

            // The reshuffle button is hidden when the mode was never played, or when the handler
            // is already on this mode with no move made; for example, a fresh deal with move count
            // 0 has nothing to reshuffle.
            if(totalGame == 0 || (GamePlayManager.getInstance().getCurrentGamePlayHandler().getMode() == gamePlayMode && GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getMove() == 0)) {
                resumeButton.setVisibility(View.GONE);
            }
            else {
                resumeButton.setVisibility(View.VISIBLE);
            }
        }

        modeTypeText.setText(getModeName(index));
        contentImage.setImageDrawable(getModeIcon(index));
    }

    private String getModeName(int index) {
        GamePlayMode gamePlayMode = GamePlayMode.enumValue(index);

        // Any mode without a case here gets an empty title.
        switch (gamePlayMode) {
            case Klondike:
                return getResources().getString(R.string.mode_klondike);

            case TriPeaks:
                return getResources().getString(R.string.mode_tripeaks);

            case Spider:
                return getResources().getString(R.string.mode_spider);

            case FreeCell:
                return getResources().getString(R.string.mode_freecell);

            case Golf:
                return getResources().getString(R.string.mode_golf);

            case Pyramid:
                return getResources().getString(R.string.mode_pyramid);

            case Chinese:
                return getResources().getString(R.string.mode_chinese);

            default:
                return "";
        }
    }

    private Drawable getModeIcon(int index) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        // The same index serves as the GamePlayMode value in setCurrentMode and as the pk_id slot
        // here, so the two numberings must line up.
        String imageName = PREFIX_PREVIEW + getModeIconSets().get(index).getImageName() + POSTFIX_IMAGENAME;
        return resourceManager.getDrawable(ResourceManager.Category.Others, imageName);
    }

    // Lazily builds the mode list from the GameMode config table, indexed by each mode's id.
    private List<ModeIconSet> getModeIconSets() {
        if (modeIconSets != null) {
            return modeIconSets;
        }

        // setSize fills the list with nulls so rows can be placed by pk_id whatever the map's
        // iteration order; each pk_id must lie between 0 and table size minus one, and any unused
        // slot stays null.
        HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("GameMode");
        modeIconSets = new Vector<>();
        modeIconSets.setSize(table.size());
        for (JSONObject object : table.values()) {
            ModeIconSet iconSet = new ModeIconSet();
            try {
                iconSet.setId(object.getInt("pk_id"));
                iconSet.setAvailable(object.getInt("enable") == 1);
                iconSet.setImageName(object.getString("imageName"));
                modeIconSets.set(iconSet.getId(), iconSet);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return modeIconSets;
    }

    private int getNextMode(int index) {
        // Wraps past the end to 0 (with seven modes, index 6 goes to 0) and recurses past
        // unavailable or locked modes, relying on at least one mode, possibly the starting one,
        // being available and unlocked.
        int nextIndex = index + 1;
        if (nextIndex > modeIconSets.size() - 1) {
            nextIndex = 0;
        }
        if(modeIconSets.get(nextIndex).isAvailable() && modeIconSets.get(nextIndex).isUnlocked()) {
            return nextIndex;
        }
        else {
            return getNextMode(nextIndex);
        }
    }

    private int getPreviousMode(int index) {
        // Wraps below 0 to the last index (with seven modes, index 0 goes to 6) and skips modes
        // the same way as getNextMode.
        int previousIndex = index - 1;
        if(previousIndex < 0) {
            previousIndex = modeIconSets.size() - 1;
        }
        if(modeIconSets.get(previousIndex).isAvailable() && modeIconSets.get(previousIndex).isUnlocked()) {
            return previousIndex;
        }
        else {
            return getPreviousMode(previousIndex);
        }
    }

    //==========================================================================
    //= Event
    //==========================================================================
    private void onClickNewGame() {
        // Any daily challenge state is cleared so the new game counts as a normal one.
        DailyChallengeManager.getInstance().setDuringDailyChallenge(false);
        DailyChallengeManager.getInstance().setShowChallengeAfterComplete(false);
        DailyChallengeManager.getInstance().updatePlayingDate(false);
        AnalyticsManager.getInstance().logPlayPopupActions("new_game");
        // The mode is switched before any ad, so the new game dispatched afterwards starts in the
        // selected mode.
        GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.enumValue(ModeIconSet.getCurrentMode()));

        // An interstitial is preferred and rewarded video is the fallback; either way newGame runs
        // from the ad's callback rather than at once.
        if(canPlayInterstitialAd()){
            InterstitialManager.sharedInstance().showInterstitialAd(getActivity(), () -> {
                newGame();
            }, getScreenName());
        } else if(canPlayRewardedAds()){
            RewardedVideoManager.sharedInstance().showRewardedAd(getActivity(), () -> {
                newGame();
            }, getScreenName());
        }else {
            // With no ad shown, the handler is told no ad view is up before the game starts.
            GamePlayManager.getInstance().getCurrentGamePlayHandler().setAdViewStatus(false);
            newGame();
        }
    }

    private void newGame() {
        // The popup closes first, then listeners of OnClickNewGameEvent deal the new game.
        closeAndRemoveFragment();
        EagerEventDispatcher.dispatch(new OnClickNewGameEvent(true));
    }

    private void onClickReplay() {
        GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.enumValue(ModeIconSet.getCurrentMode()));
        // The replay itself is left to listeners of ReplayGameEvent, after the mode switch above.
        EagerEventDispatcher.dispatch(new ReplayGameEvent());
        closeAndRemoveFragment();
        AnalyticsManager.getInstance().logPlayPopupActions("replay");
    }

    private void onClickResume() {
        GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.enumValue(ModeIconSet.getCurrentMode()));

        // Deals from the mode's temporary save, then refreshes the game UI to match the restored
        // state.
        GamePlayManager.getInstance().getCurrentGamePlayHandler().newGame(SeedType.TemporarySave);
        GamePlayManager.getInstance().getGamePlayUiController().updateGameUi();
        closeAndRemoveFragment();
    }

    private void onClickClose() {
        SoundManager.playPopup();
        closeAndRemoveFragment();
    }

    private void onClickLeft() {
        // After moving the selection, the daily challenge button is rechecked for the new mode.
        setCurrentMode(getPreviousMode(ModeIconSet.getCurrentMode()));
        initDailyChallenge();
    }

    private void onClickRight() {
        setCurrentMode(getNextMode(ModeIconSet.getCurrentMode()));
        initDailyChallenge();
    }

    /**
     * Starts the first daily challenge on the first click, otherwise opens the Daily Challenge popup.
    */
    private void onClickChallenge() {
        closeAndRemoveFragment();
        DailyChallengeManager dailyChallengeManager = DailyChallengeManager.getInstance();
        if(!dailyChallengeManager.hasFirstClickDailyChallenge()) {

            // Calendar.MONTH is zero-based, so March reads 2 and is stored as 3; today's day of
            // month becomes the selected date.
            Calendar calendar = new GregorianCalendar();
            int month = calendar.get(Calendar.MONTH) + 1;
            int nowDate = calendar.get(Calendar.DAY_OF_MONTH);
            dailyChallengeManager.setSelectedMonth(month);
            dailyChallengeManager.setSelectedIndexDate(nowDate);
            // Recording the first click makes later taps open the daily challenge popup instead.
            dailyChallengeManager.setFirstClickDailyChallenge();

            dailyChallengeManager.setDuringDailyChallenge(true);
            dailyChallengeManager.updatePlayingDate(true);
            dailyChallengeManager.setShowChallengeAfterComplete(true);

            // The first challenge always runs in Klondike, whatever mode is selected.
            GamePlayManager.getInstance().changeGamePlayMode(GamePlayMode.Klondike);
            EagerEventDispatcher.dispatch(new OnClickNewGameEvent(true));
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
        }
        else {
            // Later taps show the popup for the selected mode; this fragment was already disposed
            // above.
            GamePlayManager.getInstance().getCurrentGamePlayHandler().showDailyChallengePopup(ModeIconSet.getCurrentMode());
            AnalyticsManager.getInstance().logPlayPopupActions("daily_challenge");
        }
    }

    /**
     * Opens up {@link PlayMenuSeeAllModesChooseFragment}
     */
    private void onClickSeeAllMode() {
        // Opened as an overlay in the popup frame, the same way as the profile page.
        SolitaireBaseFragment f = new PlayMenuSeeAllModesChooseFragment().setHasOverlay(true);
        if (getActivity() != null) {
            TransitionManager.getInstance().force().fragmentTransition(getActivity(), this, R.id.popup_frame, f, true, false);
        }
        SoundManager.playPopup();
    }

    private ImageView playerIconImage;
    private TextView playerNameText;
    private TextView playerRankTitleText;
    private TextView playerRankValueText;
    private TextView expValeText;
    private ProgressBar playerExpProgressBar;

    private void setPlayerIcon() {
        String imageName = SettingManager.getInstance().getCurrentPlayerIconData().getDrawableName();
        // The icon comes from the profile icon item category, looked up by the drawable name of
        // the player's current icon.
        Drawable icon = ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, imageName, ItemManager.ItemType.ProfileIcon);

        playerIconImage.setImageDrawable(icon);
    }

    private void setPlayerName() {
        playerNameText.setText(UserDataManager.getInstance().getPlayerName());
    }

    private void setPlayerRank() {
        playerRankTitleText.setText(UserDataManager.getInstance().getRank());
        // Shown as Lv. followed by the level number, for example Lv.12.
        playerRankValueText.setText("Lv." + UserDataManager.getInstance().getLevel());
    }

    private void setPlayerExp() {
        // At the level cap the bar is drawn full at 100 of 100 with the max label; otherwise it
        // shows current over max, for example 40/120 with the bar at 40 of 120.
        if (UserDataManager.getInstance().hasReachedLevelCap()) {
            expValeText.setText(R.string.common_max);
            playerExpProgressBar.setMax(100);
            playerExpProgressBar.setProgress(100);
        } else {
            int currentExp = UserDataManager.getInstance().getCurrentExperiencePoint();
            int maxExp = UserDataManager.getInstance().getCurrentLevelExperienceMax();

            expValeText.setText(currentExp + "/" + maxExp);
            playerExpProgressBar.setMax(maxExp);
            playerExpProgressBar.setProgress(currentExp);
        }
    }
}
