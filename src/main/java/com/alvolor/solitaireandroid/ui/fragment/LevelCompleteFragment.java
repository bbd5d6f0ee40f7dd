/*
 * Shows the end-of-game results screen: score, time and moves with best records, the player's
 * level, rank, experience bar and, in one layout, a membership tier, plus buttons for a new game,
 * leaderboard, customization and sharing. A caller configures the fragment through the chaining
 * setters before its view exists; onViewCreated binds the views, fills them from the current game
 * handler's recorder and either runs playStartTranslation or shows everything at once. The start
 * animation is a chain of phases built by groupAnimationSet, ending in an experience-bar fill that
 * records each level passed in levelUpExp. Pressing new game runs playEndTranslation, whose end or
 * cancel listener disposes the fragment and then shows the next popup or switches the game mode.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.GuideLineConstants;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.events.GamePlayLevelCompleteEvent;
import com.alvolor.solitaireandroid.events.HideBannerEvent;
import com.alvolor.solitaireandroid.events.OnClickNewGameEvent;
import com.alvolor.solitaireandroid.gameApi.TimeApi;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameRecorder;
import com.alvolor.solitaireandroid.helpers.TouchSpamPreventionHelper;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.HowToWinStepManager;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.RateMeManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.googleSavedGame.GoogleSavedGameManager;
import com.alvolor.solitaireandroid.system.membership.MembershipManager;
import com.alvolor.solitaireandroid.system.membership.MembershipTier;
import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.tools.SocialShareHelper;
import com.alvolor.solitaireandroid.tools.UiScaler;
import com.alvolor.solitaireandroid.ui.activity.CustomizationActivity;
import com.alvolor.solitaireandroid.ui.activity.LeaderboardActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

import java.util.Locale;
import java.util.Vector;

/**
 * Holds both its view references and the progress state of the experience animation, so the view
 * fields are usable only after onViewCreated has run initAttribute, while the values from the
 * chaining setters must be set before that point.
 */
public class LevelCompleteFragment extends SolitaireBaseFragment {

    /**
     * Length of the experience-bar fill in phase 6; the level-text step chained after it cannot
     * begin until these 1500 ms have passed.
     */
    private final static long EXP_GAIN_TIME = 1500;
    /**
     * Fade lengths in milliseconds: the long one drives the title fade and each experience-source
     * caption, the short one most phase fades, and the very short one the level-up fade-ins and
     * pops.
     */
    private final static long FADE_TIME_LONG = 1000;
    private final static long FADE_TIME_SHORT = 500;
    private final static long FADE_TIME_VERY_SHORT = 300;

    /**
     * Base position of the title guideline as a fraction of the parent height;
     * onSetTopAdsBottomLineEndHeight adds the banner's share of the screen on top of it.
     */
    private final static float TITLE_IMAGE_TOP_BOTTOM_LINE = 0.26f;
    /**
     * Fall distance of the closing animation as a fraction of screen height, e.g. 0.2 of a 2000 px
     * screen gives 400 px.
     */
    private final static float END_FALL_VIEW_FALL_WINDOW_HEIGHT_RATIO = 0.2f;
    /**
     * The rise, rise time, fall time and delay values are passed unchanged to each fall-out
     * animation in playEndTranslation; the delay is multiplied by each view's stagger index.
     */
    private final static float END_FALL_VIEW_RISEN = 20;
    private final static long END_FALL_VIEW_FALL_TIME = 500;
    private final static long END_FALL_VIEW_RISEN_TIME = 500;
    private final static long END_FALL_VIEW_DELAY = 50;

    private ConstraintLayout levelTextLayout;
    private ConstraintLayout baseLayout;
    private ConstraintLayout experienceBarAlpha;

    private ProgressBar experienceBar;
    private TextView experienceText;

    private TextView levelText;
    private TextView rankText;

    private TextView scoreText;
    private TextView bestScoreText;

    private TextView timeText;
    private TextView bestTimeText;

    private TextView movesText;
    private TextView bestMovesText;
    private TextView scoreLabel;

    private TextView timeLabel;
    private TextView movesLabel;

    private View titleImage;
    private ImageView levelBackground;

    private Button newGameButton;
    private Button leaderboardButton;
    private Button customizationButton;
    private TextView expSourceText;

    private ImageButton shareWinResultsImageButton;

    private ImageView tierImage;
    private TextView tierTextView;
    private TextView rankLabel;

    /**
     * Experience values supplied by setExperienceInfo; finalExperience is the end value of the
     * fill animation and may exceed currentMaxExperience when the gain crosses into a new level.
     */
    private int finalExperience;
    private int currentExperience;
    private int currentMaxExperience;
    private int currentLevel;
    /**
     * Maximum of each level passed during the fill animation, appended in order; its size is the
     * number of levels gained and its sum is subtracted from the animated total to get experience
     * within the current level.
     */
    private Vector<Integer> levelUpExp = new Vector<Integer>();

    /**
     * Set by the caller through setAnimationHasCreated; true makes setRecorder show the pre-gain
     * values and onViewCreated play the start animation, false shows stored values at once.
     */
    private boolean animationHasCreated = false;
    /**
     * Read from FeatureAvailabilityHelper in onViewCreated; when false, playStartTranslation jumps
     * to the final state and new-game presses dispose the fragment without the closing animation.
     */
    private boolean shouldAnimate = false;

    /**
     * Set once the closing animation has begun and saved in onSaveInstanceState, so a recreated
     * fragment disposes itself instead of showing the results again.
     */
    private boolean isSceneClosed = false;

    /**
     * Set by playEndTranslation; together with shouldAnimate it blocks the leaderboard and
     * customization buttons and a second new-game press while the screen is falling away.
     */
    private boolean endTransitionStart = false;

    /**
     * Looked up in onViewCreated after its early returns, so they stay null if the fragment
     * disposes itself before that point.
     */
    private Guideline newDealTopLine;
    private Guideline titleImageTop;

    public LevelCompleteFragment() {
    }

    /**
     * Binds every view field; findViewById gives null for ids absent from the inflated layout,
     * which is why the tier views are null-checked elsewhere. It must run before setRecorder,
     * setTier and setButtonOnClick, which all write to these views.
     */
    private void initAttribute(View view){
        levelTextLayout = view.findViewById(R.id.levelCompleteConstraintLayoutLevel);
        baseLayout = view.findViewById(R.id.levelCompleteConsraintLayoutBase);
        experienceBarAlpha = view.findViewById(R.id.experienceProgressBarAlpha);
        experienceBar = view.findViewById(R.id.experienceProgressBar);
        experienceText = view.findViewById(R.id.experienceTextView);
        levelText = view.findViewById(R.id.levelTextView);
        rankText = view.findViewById(R.id.customtTextViewTitle);
        scoreText = view.findViewById(R.id.scoreTextView);
        bestScoreText = view.findViewById(R.id.bestScoreTextView);
        timeText = view.findViewById(R.id.timeTextView);
        bestTimeText = view.findViewById(R.id.bestTimeTextView);
        movesText = view.findViewById(R.id.movesTextView);
        bestMovesText = view.findViewById(R.id.bestMovesTextView);
        scoreLabel = view.findViewById(R.id.scoreLabel);
        timeLabel = view.findViewById(R.id.timeLabel);
        movesLabel = view.findViewById(R.id.movesLabel);
        titleImage = view.findViewById(R.id.titleImageView);
        levelBackground = view.findViewById(R.id.levelShadowImageView);
        newGameButton = view.findViewById(R.id.newGameButton);
        leaderboardButton = view.findViewById(R.id.leaderBorderButton);
        customizationButton = view.findViewById(R.id.moreGamesButton);
        expSourceText = view.findViewById(R.id.expSourceTextView);
        shareWinResultsImageButton = view.findViewById(R.id.shareWinResultsImageButton);
        tierImage = view.findViewById(R.id.tierImage);
        tierTextView = view.findViewById(R.id.tierTextView);
        rankLabel = view.findViewById(R.id.rankLabel);
    }

    /**
     * Detects the level cap by comparing the bar's current max with the cap level's maximum, so
     * the answer depends on setMax having been called first; each caller sets the max before
     * calling this for the progress value.
     */
    private boolean isMaxLevel(){
        UserDataManager userDataManager = UserDataManager.getInstance();
        return experienceBar.getMax() == userDataManager.getLevelExperienceMax(userDataManager.getLevelCap());
    }

    @Override
    public String getScreenName() {
        return "LevelCompleteFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        boolean isUseTierFeatureEnabled = FeatureManager.getInstance().isFeatureEnabled("levelComplete");
        boolean isUseMembershipFeatureEnabled = FeatureManager.getInstance().isFeatureEnabled("useMembership");
        // The full layout is used only when both features are on; otherwise the second layout is
        // inflated, and views it lacks end up null in initAttribute.
        int resource = isUseTierFeatureEnabled && isUseMembershipFeatureEnabled ? R.layout.fragment_level_complete : R.layout.fragment_level_complete_v2;
        return inflater.inflate(resource, container, false);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without an active game handler there is no recorder to show, so the fragment removes
        // itself before super.onViewCreated runs.
        if(GamePlayManager.getInstance().getCurrentGamePlayHandler() == null){
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(),this);
            return;
        }

        SolitaireBaseActivity solitaireBaseActivity = (SolitaireBaseActivity)getActivity();
        // A missing or finishing activity stops setup, since the ads registration and popups below
        // need a live activity.
        if (solitaireBaseActivity == null || solitaireBaseActivity.isFinishing()){
            return;
        }

        // On recreation after the closing animation had started, the results are not shown again;
        // instead the follow-up the closing listener would have run is performed here, unless the
        // how-to-win flow is active.
        if (savedInstanceState != null) {
            isSceneClosed = savedInstanceState.getBoolean("isSceneClosed");
            if (isSceneClosed) {
                TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);

                if (!HowToWinStepManager.isShowingHowToWin()) {
                    showRateMeOrPlayPopupOrDailyChallenge();
                    EagerEventDispatcher.dispatch(new GamePlayLevelCompleteEvent());
                }
                return;
            }
        }

        // Called only after the early returns, so base-class setup happens only for a fragment
        // that will actually be displayed.
        super.onViewCreated(view, savedInstanceState);

        shouldAnimate = FeatureAvailabilityHelper.shouldAnimate();

        initAttribute(view);

        setButtonOnClick();

        // setRecorder needs the views from initAttribute and the values from the chaining setters,
        // so it must follow both.
        GameRecorder gameRecorder = GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder();
        setRecorder(gameRecorder);

        setTier();

        newDealTopLine = view.findViewById(R.id.closeButtonTop);
        titleImageTop = view.findViewById(R.id.titleImageTop);

        //if guidingTutorial the transitionMessage not show LevelComplete
        if(TutorialGuideManager.getInstance().isGuidingTutorial()){
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(),this);
            return;
        }
        // With animation requested, views are revealed by playStartTranslation and the reward
        // popup is shown from its end listener; otherwise everything is shown now and the reward
        // popup opens directly.
        if( animationHasCreated){
            playStartTranslation();
            SoundManager.playGameCompletePopup();
        }else {
            showAllUi();
            if (showReward()) {
                GamePlayManager.getInstance().getCurrentGamePlayHandler().showRewardPopup(this);
            }
        }

        // A recorder with zero moves means no real game was won, so the fragment is removed, the
        // play popup is forced and the launch trace is logged for diagnosis.
        if(GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getMove() == 0){
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(),this);
            GamePlayManager.getInstance().getCurrentGamePlayHandler().forceShowPlayPopup(this);

            KaErrorLog.getSharedInstance().logError("Launch Bug:", GlobalDebugVariables.getTraceLaunchBugString());
        }

        solitaireBaseActivity.registerFragmentWithAds(this);
        // Applies the configured colour to the new-game button after the rest of setup.
        setConfirmButtonColor(view.findViewById(R.id.newGameButton));
    }

    @Override
    protected void onSetTopAdsBottomLineEndHeight(int endHeightPixel) {
        super.onSetTopAdsBottomLineEndHeight(endHeightPixel);

        // This callback can arrive before onViewCreated has looked up the guideline, or after an
        // early return left it null.
        if(titleImageTop == null){
            return;
        }

        // Converts the banner height to a screen-size ratio and shifts the title down by it, e.g.
        // a ratio of 0.05 moves the guideline from 0.26 to 0.31.
        float process = GuideLineConstants.getPixelRatioByScreenSize(getActivity(), endHeightPixel);
        titleImageTop.setGuidelinePercent(TITLE_IMAGE_TOP_BOTTOM_LINE + process);
    }

    /**
     * Chains the arrays as sequential steps: the first animator of each array is the step's
     * anchor, played after the previous step's anchor ends, and the rest play together with it. A
     * step waits only for the previous anchor, not its companions, so in phase 1 the 1000 ms fade
     * is the anchor and the 500 ms pop ends before phase 2 starts. Empty arrays and arrays whose
     * first entry is null are skipped without breaking the chain.
     */
    private void groupAnimationSet(AnimatorSet animatorSet, Animator[]... array) {
        if (array.length == 0) {
            return;
        }

        Animator lastAnimator = null;

        for (int i = 0; i < array.length; i++) {
            if (array[i].length == 0) {
                continue;
            }
            Animator animator = array[i][0];
            if (animator == null) {
                continue;
            }
            AnimatorSet.Builder builder = animatorSet.play(animator);
            if (lastAnimator != null) {
                // The first accepted step has no predecessor and starts with the set itself.
                builder.after(lastAnimator);
            }
            if (array[i].length > 1) {
                for (int z = 1; z < array[i].length; z++) {
                    builder.with(array[i][z]);
                }
            }
            lastAnimator = animator;
        }
    }

    private void setConfirmButtonColor(Button button) {
        // A config flag picks between two drawables for the confirm button; any value other than
        // true gives the red one.
        boolean useGreenColor = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "useGreenConfirmButton", "value");
        if (useGreenColor) {
            button.setBackgroundResource(R.drawable.green_small_button);
        } else {
            button.setBackgroundResource(R.drawable.red_small_button);
        }
    }

    private void setTextSize(){

        // Sizes are set in raw pixels after scaling by UiScaler, from base sizes of 40 for small
        // text and buttons, 57 for labels and best records, and 130 for the main numbers.
        experienceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(40));

        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(57));

        rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(57));

        scoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(57));
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(57));
        movesLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(57));

        bestScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(57));
        bestTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(57));
        bestMovesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(57));

        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(130));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(130));
        movesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(130));

        newGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(40));
        leaderboardButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(40));
        customizationButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiScaler.getScaledSize(40));
    }

    /**
     * Chaining setters; they only store values, which onViewCreated and setRecorder read later, so
     * they must be called before the view is created.
     */
    public LevelCompleteFragment setAnimationHasCreated(boolean hasCreated) {
        this.animationHasCreated = hasCreated;
        return this;
    }

    public LevelCompleteFragment setExperienceInfo(int currentExperience, int gainExperience, int currentMaxExperience) {
        this.currentExperience = currentExperience;
        // Stores the target rather than the gain, e.g. current 80 plus gain 50 gives a final value
        // of 130.
        this.finalExperience = currentExperience + gainExperience;
        this.currentMaxExperience = currentMaxExperience;
        return this;
    }

    public LevelCompleteFragment setLevelInfo(int currentLevel) {
        this.currentLevel = currentLevel;
        return this;
    }

    public void setRecorder(GameRecorder gameRecorder) {

        // Current-game numbers come from the recorder; the best records below come from the stored
        // data for the current game mode.
        scoreText.setText(String.valueOf(gameRecorder.getScore()));
        timeText.setText(TimeApi.getTimerString(gameRecorder.getGameTime()));
        movesText.setText(String.valueOf(gameRecorder.getMove()));

        UserDataManager userDataManager = UserDataManager.getInstance();
        bestScoreText.setText(getString(R.string.level_complete_best_label) + " " + userDataManager.getCurrentGameModeRecordData().getHighestScore());
        bestTimeText.setText(getString(R.string.level_complete_best_label) + " " + TimeApi.getTimerString(userDataManager.getCurrentGameModeRecordData().getShortestFinishTime()));
        bestMovesText.setText(getString(R.string.level_complete_best_label) + " " + userDataManager.getCurrentGameModeRecordData().getFewestMove());

        //Do not skip playing animation
        if (animationHasCreated) {
            // Shows the pre-gain state from the setters so the fill starts there; the rank is
            // taken for currentLevel rather than the stored rank so playStartTranslation can
            // detect a rank change by comparing this text.
            rankText.setText(userDataManager.getRank(currentLevel));
            levelText.setText("Lv." + currentLevel);
            experienceBar.setMax(currentMaxExperience);
            experienceBar.setProgress(isMaxLevel() ? experienceBar.getMax() : currentExperience);
        } else {
            // Without the start animation the bar shows the stored, already-updated values.
            showStoredExperience();
        }

        // Runs after the bar is filled so the text matches its progress and max.
        updateExperienceText();
    }

    /**
     * Reads level, rank and experience from UserDataManager instead of the setter fields, giving
     * the post-gain state; the max is set before the progress so isMaxLevel sees the right
     * maximum.
     */
    private void showStoredExperience() {
        UserDataManager userDataManager = UserDataManager.getInstance();
        rankText.setText(userDataManager.getRank());
        levelText.setText("Lv." + userDataManager.getLevel());
        experienceBar.setMax(userDataManager.getCurrentLevelExperienceMax());
        experienceBar.setProgress(isMaxLevel() ? experienceBar.getMax() : userDataManager.getCurrentExperiencePoint());
    }

    /**
     * Shared finish step for the start animation's end, cancel and no-animation paths: opens the
     * reward popup when one is pending, then saves a snapshot of the game data.
     */
    private void showRewardAndSaveSnapshot() {
        if(showReward()) {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().showRewardPopup(this);
        }

        GoogleSavedGameManager.getInstance().saveSnapshot();
    }

    private void updateExperienceText() {
        // If the view is missing, nothing is shown and the state of every view field is logged
        // instead.
        if (experienceText != null) {
            if(isMaxLevel()){
                experienceText.setText(R.string.common_max);
            }else {
                // Shows progress over maximum, e.g. a bar at 20 of 150 reads "20/150".
                String expText = Integer.toString(experienceBar.getProgress()) + "/" + Integer.toString(experienceBar.getMax());
                experienceText.setText(expText);
            }
        } else {
            KaErrorLog.getSharedInstance().logError("NullPointerInLevelComplete", toLog());
        }
    }


    public void showAllUi() {

        // Puts every revealed view at full opacity, the end state the start animation fades
        // toward, and re-enables the three buttons that playStartTranslation disables while a
        // reward is pending.
        experienceBarAlpha.setAlpha(1);
        // The tier views exist only in one layout, so they are touched only when all three were
        // found.
        if (tierImage != null && tierTextView != null && rankLabel != null){
            tierImage.setAlpha(1);
            tierTextView.setAlpha(1);
            rankLabel.setAlpha(1);
        }

        levelText.setAlpha(1);
        rankText.setAlpha(1);

        scoreText.setAlpha(1);
        bestScoreText.setAlpha(1);

        timeText.setAlpha(1);
        bestTimeText.setAlpha(1);

        movesText.setAlpha(1);
        bestMovesText.setAlpha(1);

        scoreLabel.setAlpha(1);
        timeLabel.setAlpha(1);
        movesLabel.setAlpha(1);

        titleImage.setAlpha(1);
        levelBackground.setAlpha(1);

        newGameButton.setAlpha(1);
        leaderboardButton.setAlpha(1);
        customizationButton.setAlpha(1);
        shareWinResultsImageButton.setAlpha(1);

        newGameButton.setEnabled(true);
        customizationButton.setEnabled(true);
        leaderboardButton.setEnabled(true);

        // Moves the banner to the bottom only for the default placement; the same step runs at the
        // end of the start animation.
        if(BannerPlacementProvider.isDefaultBannerPlacement()){
            GamePlayManager.getInstance().getMainActivity().moveBannerToBottom();
        }
    }

    /**
     * Picks one follow-up after the results screen closes, in priority order: the daily challenge
     * popup, then the rate-me popup, otherwise the play popup. Nothing is shown while the tutorial
     * is guiding.
     */
    private void showRateMeOrPlayPopupOrDailyChallenge(){
        if(!TutorialGuideManager.getInstance().isGuidingTutorial()) {
            // The challenge popup needs both the show-after-complete flag and that the challenge
            // has not yet been entered for the first time; it receives the mode's ordinal and
            // returns before rate-me is considered.
            if (DailyChallengeManager.getInstance().shouldShowChallengeAfterComplete() && !DailyChallengeManager.getInstance().hasFirstEnterDailyChallenge()) {
                GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
                handler.showDailyChallengePopup(handler.getMode().ordinal());
                return;
            }

            if (RateMeManager.getInstance().shouldShowRateMe()) {
                GamePlayManager.getInstance().getCurrentGamePlayHandler().showRateMePopup();
            }else {
                GamePlayManager.getInstance().getCurrentGamePlayHandler().forceShowPlayPopup(this);
            }
        }
    }

    /**
     * True when a reward item is waiting or the membership popup is due; the same check disables
     * the buttons in playStartTranslation and opens the reward popup afterwards.
     */
    private boolean showReward(){
        return ItemManager.getInstance().checkHasRewardItem() || UserDataManager.getInstance().isShowMembershipPopup();
    }

    // replaces each "%<digit>" with the upper-cased entry of that index
    private String changeStringFormat(String originString, String[] changeStringList) {
        // Walks the pattern one character at a time; the digit after each percent sign is turned
        // into an index by subtracting the character zero, e.g. "Play %0 more to reach %1" with
        // {"3", "abc"} gives "Play 3 more to reach ABC".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < originString.length(); i++) {
            char currentChar = originString.charAt(i);
            if (currentChar == '%') {
                // Skips past the percent sign so the digit itself is consumed as the index and not
                // copied.
                i++;
                sb.append(changeStringList[originString.charAt(i) - '0'].toUpperCase());
            } else {
                sb.append(originString.charAt(i));
            }
        }

        return sb.toString();
    }

    /**
     * Builds the reveal as one chained AnimatorSet: title, level block, optional tier block,
     * results rows, buttons, experience fill, then the level-text update. With every step present
     * the anchors run about 1000, 500, 500, 500, 500 and 1500 ms, so the level-text step begins
     * about 4.5 s in. The set's end or cancel listener opens the reward popup and saves the
     * snapshot.
     */
    public void playStartTranslation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // phase 1
        ValueAnimator phase1TitleImageFadeIn = AnimatorTool.createFadeInAnimation(titleImage, FADE_TIME_LONG);
        // Each phase pairs a fade with a pop on the same view; only the fade of the first view in
        // a phase paces the chain.
        AnimatorSet phase1TitleImagePopIn = AnimatorTool.createPopAnimation(titleImage, FADE_TIME_SHORT);

        // phase 2
        ValueAnimator phase2LevelTextFadeIn = AnimatorTool.createFadeInAnimation(levelText, FADE_TIME_SHORT);
        ValueAnimator phase2LevelBackgroundFadeIn = AnimatorTool.createFadeInAnimation(levelBackground, FADE_TIME_SHORT);
        ValueAnimator phase2RankTextFadeIn = AnimatorTool.createFadeInAnimation(rankText, FADE_TIME_SHORT);
        AnimatorSet phase2LevelTextPopIn = AnimatorTool.createPopAnimation(levelTextLayout, FADE_TIME_SHORT);
        ValueAnimator phase2ExperienceBarAlphaFadeIn = AnimatorTool.createFadeInAnimation(experienceBarAlpha, FADE_TIME_SHORT);
        AnimatorSet phase2ExperienceBarAlphaPopIn = AnimatorTool.createPopAnimation(experienceBarAlpha, FADE_TIME_SHORT);

        ValueAnimator phase3TierImageFadeIn;
        AnimatorSet phase3TierImagePopIn;
        ValueAnimator phase3TierTextFadeIn;
        AnimatorSet phase3TierTextPopIn;
        ValueAnimator phase3RankLabelFadeIn;
        AnimatorSet phase3RankLabelPopIn;

        // Tier animators are built only when all three tier views exist; otherwise they stay null
        // and phase 3 becomes an empty step that groupAnimationSet skips.
        if (tierImage != null && tierTextView != null && rankLabel != null) {
            phase3TierImageFadeIn = AnimatorTool.createFadeInAnimation(tierImage, FADE_TIME_SHORT);
            phase3TierImagePopIn = AnimatorTool.createPopAnimation(tierImage, FADE_TIME_SHORT);

            phase3TierTextFadeIn = AnimatorTool.createFadeInAnimation(tierTextView, FADE_TIME_SHORT);
            phase3TierTextPopIn = AnimatorTool.createPopAnimation(tierTextView, FADE_TIME_SHORT);

            phase3RankLabelFadeIn = AnimatorTool.createFadeInAnimation(rankLabel, FADE_TIME_SHORT);
            phase3RankLabelPopIn = AnimatorTool.createPopAnimation(rankLabel, FADE_TIME_SHORT);
        } else {
            phase3TierImageFadeIn = null;
            phase3TierImagePopIn = null;

            phase3TierTextFadeIn = null;
            phase3TierTextPopIn = null;

            phase3RankLabelFadeIn = null;
            phase3RankLabelPopIn = null;
        }

        // phase 4
        ValueAnimator phase4ScoreLabelFadeIn = AnimatorTool.createFadeInAnimation(scoreLabel, FADE_TIME_SHORT);
        ValueAnimator phase4ScoreTextFadeIn = AnimatorTool.createFadeInAnimation(scoreText, FADE_TIME_SHORT);
        ValueAnimator phase4BestScoreTextFadeIn = AnimatorTool.createFadeInAnimation(bestScoreText, FADE_TIME_SHORT);
        ValueAnimator phase4TimeLabelFadeIn = AnimatorTool.createFadeInAnimation(timeLabel, FADE_TIME_SHORT);
        ValueAnimator phase4TimeTextFadeIn = AnimatorTool.createFadeInAnimation(timeText, FADE_TIME_SHORT);
        ValueAnimator phase4BestTimeTextFadeIn = AnimatorTool.createFadeInAnimation(bestTimeText, FADE_TIME_SHORT);
        ValueAnimator phase4MoveLabelFadeIn = AnimatorTool.createFadeInAnimation(movesLabel, FADE_TIME_SHORT);
        ValueAnimator phase4MoveTextFadeIn = AnimatorTool.createFadeInAnimation(movesText, FADE_TIME_SHORT);
        ValueAnimator phase4BestMoveTextFadeIn = AnimatorTool.createFadeInAnimation(bestMovesText, FADE_TIME_SHORT);

        // phase 5
        ValueAnimator phase5NewGameButtonFadeIn = AnimatorTool.createFadeInAnimation(newGameButton, FADE_TIME_SHORT);
        ValueAnimator phase5WinSharingFadeIn = AnimatorTool.createFadeInAnimation(shareWinResultsImageButton, FADE_TIME_SHORT);
        ValueAnimator phase5LeaderboardButtonFadeIn = AnimatorTool.createFadeInAnimation(leaderboardButton, FADE_TIME_SHORT);
        ValueAnimator phase5CustomizationButtonFadeIn = AnimatorTool.createFadeInAnimation(customizationButton, FADE_TIME_SHORT);

        // phase 6
        ValueAnimator phase6ExperienceGrow = ValueAnimator.ofInt(currentExperience, finalExperience);

        phase6ExperienceGrow.addUpdateListener(animation -> {
            // Sums the maxima of levels already passed so the animated total can be turned into
            // experience within the current level.
            int sum = 0;
            for (Integer value : levelUpExp) {
                sum += value;
            }

            int curExp = (Integer) animation.getAnimatedValue() - sum;
            int max = experienceBar.getMax();

            // On crossing the current maximum, the max is recorded as a passed level, the excess
            // carries over and the bar switches to the next level's max. E.g. start 80, gain 50,
            // max 100: at a total of 120, curExp is 120, so 100 is recorded and the bar shows 20
            // of the next level's max; later frames give 130 minus 100, 30.
            if (curExp > max) {
                levelUpExp.add(max);
                curExp -= max;

                UserDataManager userDataManager = UserDataManager.getInstance();
                experienceBar.setMax(userDataManager.getLevelExperienceMax(currentLevel + levelUpExp.size()));
            }

            // At the level cap the bar is held full and the text switches to the max string.
            experienceBar.setProgress(isMaxLevel() ? experienceBar.getMax() : curExp);
            updateExperienceText();
        });

        phase6ExperienceGrow.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The caption sequence for the experience sources starts together with the fill.
                refreshExpSourceText();
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        phase6ExperienceGrow.setDuration(EXP_GAIN_TIME);

        // Step that refreshes the level number and, when changed, the rank after the fill; it is
        // cancelled at start when no level was gained.
        AnimatorSet phase6LevelText = new AnimatorSet();
        Animator phase6LevelTextFadeOut = AnimatorTool.createFadeOutAnimation(levelText, FADE_TIME_SHORT);
        phase6LevelTextFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (getLevelText() != null) {
                    // Runs after the fill ends, when levelUpExp holds every level passed, so the
                    // new level is currentLevel plus its size.
                    getLevelText().setText("Lv." + (getCurrentLevel() + getLevelUpExp().size()));
                } else {
                    KaErrorLog.getSharedInstance().logError("NullPointerInLevelComplete", getLogString());
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ValueAnimator phase6LevelBackgroundFadeOut = AnimatorTool.createFadeOutAnimation(levelBackground, FADE_TIME_SHORT);

        ValueAnimator phase6LevelTextFadeIn = AnimatorTool.createFadeInAnimation(levelText, FADE_TIME_VERY_SHORT);
        ValueAnimator phase6LevelBackgroundFadeIn = AnimatorTool.createFadeInAnimation(levelBackground, FADE_TIME_VERY_SHORT);

        Animator phase6RankTextFadeOut = AnimatorTool.createFadeOutAnimation(rankText, FADE_TIME_SHORT);
        phase6RankTextFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (getRankText() != null) {
                    // The new rank is swapped in while the text is invisible, between its fade-out
                    // and fade-in.
                    getRankText().setText(String.valueOf(UserDataManager.getInstance().getRank()));
                } else {
                    KaErrorLog.getSharedInstance().logError("NullPointerInLevelComplete", getLogString());
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ValueAnimator phase6RankTextFadeIn = AnimatorTool.createFadeInAnimation(rankText, FADE_TIME_VERY_SHORT);

        AnimatorSet phase6LevelTextPopOut = AnimatorTool.createPopAnimation(levelTextLayout, FADE_TIME_VERY_SHORT);
        AnimatorSet phase6LevelTextPopIn = AnimatorTool.createPopAnimation(levelText, FADE_TIME_VERY_SHORT);
        AnimatorSet phase6LevelBackgroundPopIn = AnimatorTool.createPopAnimation(levelBackground, FADE_TIME_VERY_SHORT);

        // The rank text was set for the pre-gain level in setRecorder, so a mismatch with the
        // stored rank means the level-up changed the rank; only then does the rank fade out too.
        // Both arrays are chosen now, before any animation runs.
        Animator[] levelUpTextAnimation = (!rankText.getText().equals(String.valueOf(UserDataManager.getInstance().getRank()))) ?
                new Animator[]{
                        phase6LevelTextFadeOut, phase6LevelBackgroundFadeOut,
                        phase6RankTextFadeOut,
                } :
                (new Animator[]{
                        phase6LevelTextFadeOut, phase6LevelBackgroundFadeOut,
                });

        // With a rank change, the level block pops as a whole; otherwise the level text and its
        // background pop separately.
        Animator[] levelUpButtonAnimation = (!rankText.getText().equals(String.valueOf(UserDataManager.getInstance().getRank()))) ?
                new Animator[]{
                        phase6LevelTextFadeIn, phase6LevelBackgroundFadeIn,
                        phase6RankTextFadeIn,
                        phase6LevelTextPopOut,
                } :
                new Animator[]{
                        phase6LevelTextFadeIn, phase6LevelBackgroundFadeIn,
                        phase6LevelTextPopIn, phase6LevelBackgroundPopIn,
                };

        // Fade-outs form the first step and fade-ins the second, anchored on the level text
        // fade-out and fade-in respectively.
        groupAnimationSet(phase6LevelText, levelUpTextAnimation, levelUpButtonAnimation);

        phase6LevelText.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Both sides differ only by the size of levelUpExp, so this is true only when no
                // level was gained, and the whole level-text step is cancelled.
                if (getCurrentLevel() == getCurrentLevel() + getLevelUpExp().size()) {
                    animator.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Combine phase 5 animation
        Animator[] allPhaseAnimationIn5 = new Animator[]{
                phase5NewGameButtonFadeIn,
                phase5LeaderboardButtonFadeIn,
                phase5CustomizationButtonFadeIn,
                phase5WinSharingFadeIn
        };

        //if has reward
        if(showReward()) {
            // An empty step is skipped by groupAnimationSet, so the buttons stay transparent and
            // disabled until showAllUi runs.
            allPhaseAnimationIn5 = new Animator[]{};
            newGameButton.setEnabled(false);
            customizationButton.setEnabled(false);
            leaderboardButton.setEnabled(false);
        }

        // Combine all phase animation

        groupAnimationSet(animatorSet,
                new Animator[]{phase1TitleImageFadeIn, phase1TitleImagePopIn},
                new Animator[]{phase2LevelTextFadeIn, phase2LevelBackgroundFadeIn, phase2RankTextFadeIn, phase2LevelTextPopIn, phase2ExperienceBarAlphaFadeIn, phase2ExperienceBarAlphaPopIn},
                (phase3TierImageFadeIn == null) ? new Animator[]{} :new Animator[]{phase3TierImageFadeIn, phase3TierImagePopIn, phase3TierTextFadeIn, phase3TierTextPopIn, phase3RankLabelFadeIn, phase3RankLabelPopIn},
                new Animator[]{phase4ScoreLabelFadeIn, phase4ScoreTextFadeIn, phase4BestScoreTextFadeIn, phase4TimeLabelFadeIn, phase4TimeTextFadeIn, phase4BestTimeTextFadeIn, phase4MoveLabelFadeIn, phase4MoveTextFadeIn, phase4BestMoveTextFadeIn},
                allPhaseAnimationIn5,
                new Animator[]{phase6ExperienceGrow},
                new Animator[]{phase6LevelText}
        );

        // Any exception while wiring or starting the set is logged, and the views are then shown
        // directly so the screen is not left blank.
        try {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // End and cancel do the same work, so the reward popup and snapshot happen
                    // even if the set is interrupted.
                    showRewardAndSaveSnapshot();

                    if(BannerPlacementProvider.isDefaultBannerPlacement()){
                        GamePlayManager.getInstance().getMainActivity().moveBannerToBottom();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    showRewardAndSaveSnapshot();
                    if(BannerPlacementProvider.isDefaultBannerPlacement()){
                        GamePlayManager.getInstance().getMainActivity().moveBannerToBottom();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // Without animation the views are shown at once in their final state. The set is
            // never started, so the listener's work is done here.
            if (!shouldAnimate) {
                showStoredExperience();
                updateExperienceText();
                showAllUi();
                showRewardAndSaveSnapshot();
            } else {
                animatorSet.start();
            }
        } catch (Exception e) {
            // If the view fields were never bound there is nothing to show, so the fallback stops
            // here.
            KaErrorLog.getSharedInstance().logError("LevelCompleteError:", e.getMessage());
            if (experienceBar == null) {
                return;
            }
            showAllUi();
        }
    }

    /**
     * Closing animation with no mode change; the listener then shows the follow-up popup instead
     * of starting a new game.
     */
    private void playEndTranslation() {
        playEndTranslation(null);
    }

    /**
     * Drops the views in staggered groups, each delayed by its index times 50 ms, then fades the
     * base layout. On end or cancel the fragment is disposed; a null mode shows the follow-up
     * popup, a given mode clears the daily challenge state, switches mode and starts a new game or
     * the how-to-win flow.
     */
    private void playEndTranslation(GamePlayMode gamePlayMode) {

        // Marking the start first makes the button handlers ignore taps during the animation.
        endTransitionStart = true;
        AnimatorSet animatorSet = new AnimatorSet();
        // Distance is a fixed share of the screen height, e.g. 2000 px times 0.2 gives 400 px.
        float fallDistance = UiScaler.getDisplayMetrics().heightPixels * END_FALL_VIEW_FALL_WINDOW_HEIGHT_RATIO;

        // Stagger index: buttons fall first at 0 and 1, the result rows next, then the tier,
        // experience, level and title groups.
        int indexEndFall = 0;
        {
            AnimatorSet dropLeaderboardButton = AnimatorTool.createFallOutAnimation(leaderboardButton, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropLeaderboardButton.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropLeaderboardButton);

            AnimatorSet dropCustomizationButton = AnimatorTool.createFallOutAnimation(customizationButton, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropCustomizationButton.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropCustomizationButton);
        }
        indexEndFall++;
        {
            AnimatorSet dropNewGameButton = AnimatorTool.createFallOutAnimation(newGameButton, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropNewGameButton.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropNewGameButton);

            AnimatorSet dropWinSharingButton = AnimatorTool.createFallOutAnimation(shareWinResultsImageButton, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropWinSharingButton.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropWinSharingButton);
        }
        indexEndFall++;
        {
            AnimatorSet dropScoreLabel = AnimatorTool.createFallOutAnimation(movesLabel, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropScoreLabel.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropScoreLabel);
            AnimatorSet dropScoreText = AnimatorTool.createFallOutAnimation(movesText, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropScoreText.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropScoreText);

            AnimatorSet dropBestRecord = AnimatorTool.createFallOutAnimation(bestMovesText, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropBestRecord.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropBestRecord);
        }

        {
            // The time row shares the moves row's index 2, so both fall at 100 ms, and the score
            // row follows at 150 ms.
            AnimatorSet dropScoreLabel = AnimatorTool.createFallOutAnimation(timeLabel, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropScoreLabel.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropScoreLabel);
            AnimatorSet dropScoreText = AnimatorTool.createFallOutAnimation(timeText, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropScoreText.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropScoreText);

            AnimatorSet dropBestRecord = AnimatorTool.createFallOutAnimation(bestTimeText, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropBestRecord.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropBestRecord);
        }
        indexEndFall++;
        {
            AnimatorSet dropScoreLabel = AnimatorTool.createFallOutAnimation(scoreLabel, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropScoreLabel.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropScoreLabel);
            AnimatorSet dropScoreText = AnimatorTool.createFallOutAnimation(scoreText, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropScoreText.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropScoreText);

            AnimatorSet dropBestRecord = AnimatorTool.createFallOutAnimation(bestScoreText, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropBestRecord.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropBestRecord);
        }
        indexEndFall++;
        // The tier group takes an index only when present, so later groups shift one step earlier
        // in the layout without it.
        if (tierImage != null && tierTextView != null && rankLabel != null) {
            {
                AnimatorSet dropImage = AnimatorTool.createFallOutAnimation(tierImage, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
                dropImage.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
                animatorSet.play(dropImage);
                AnimatorSet dropText = AnimatorTool.createFallOutAnimation(tierTextView, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
                dropText.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
                animatorSet.play(dropText);
                AnimatorSet try_rank = AnimatorTool.createFallOutAnimation(rankLabel, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
                try_rank.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
                animatorSet.play(try_rank);
            }
            indexEndFall++;
        }
        {
            AnimatorSet dropTopText = AnimatorTool.createFallOutAnimation(experienceBarAlpha, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropTopText.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropTopText);
        }
        indexEndFall++;
        {
            AnimatorSet dropTopText = AnimatorTool.createFallOutAnimation(levelTextLayout, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropTopText.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropTopText);
        }
        indexEndFall++;
        {
            AnimatorSet dropTopText = AnimatorTool.createFallOutAnimation(titleImage, END_FALL_VIEW_RISEN, END_FALL_VIEW_RISEN_TIME, fallDistance, END_FALL_VIEW_FALL_TIME);
            dropTopText.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY);
            animatorSet.play(dropTopText);
        }
        // Skipping four steps holds the background fade back; with the tier views the index
        // reaches 11, giving 11 × 50 + 500 = 1050 ms of delay, and 1000 ms without them.
        indexEndFall += 4;
        ValueAnimator darkScreen = AnimatorTool.createFadeOutAnimation(baseLayout, END_FALL_VIEW_RISEN_TIME);
        darkScreen.setStartDelay(indexEndFall * END_FALL_VIEW_DELAY + END_FALL_VIEW_FALL_TIME);
        animatorSet.play(darkScreen);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Disposal comes first in both callbacks so the follow-up popup or the new game is
                // not shown over the results screen.
                TransitionManager.getInstance().fragmentDispose(getFragmentManager(),LevelCompleteFragment.this);

                if(gamePlayMode == null){
                    showRateMeOrPlayPopupOrDailyChallenge();
                    EagerEventDispatcher.dispatch(new GamePlayLevelCompleteEvent());
                }else {
                    // Switching to a given mode first clears the daily challenge state so the new
                    // game does not continue it.
                    DailyChallengeManager.getInstance().setDuringDailyChallenge(false);
                    DailyChallengeManager.getInstance().setShowChallengeAfterComplete(false);
                    DailyChallengeManager.getInstance().updatePlayingDate(false);

                    GamePlayManager.getInstance().changeGamePlayMode(gamePlayMode);

                    if (HowToWinStepManager.isShowingHowToWin()) {
                        EagerEventDispatcher.dispatch(new GamePlayLevelCompleteEvent());
                        GamePlayManager.getInstance().getCurrentGamePlayHandler().initHowToWin();
                    } else {
                        AnalyticsManager.getInstance().logPlayPopupActions("new_game");
                        EagerEventDispatcher.dispatch(new OnClickNewGameEvent(true));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                TransitionManager.getInstance().fragmentDispose(getFragmentManager(),LevelCompleteFragment.this);

                if(gamePlayMode == null){
                    showRateMeOrPlayPopupOrDailyChallenge();
                    EagerEventDispatcher.dispatch(new GamePlayLevelCompleteEvent());
                }else {
                    DailyChallengeManager.getInstance().setDuringDailyChallenge(false);
                    DailyChallengeManager.getInstance().setShowChallengeAfterComplete(false);
                    DailyChallengeManager.getInstance().updatePlayingDate(false);

                    GamePlayManager.getInstance().changeGamePlayMode(gamePlayMode);

                    if (HowToWinStepManager.isShowingHowToWin()) {
                        EagerEventDispatcher.dispatch(new GamePlayLevelCompleteEvent());
                        GamePlayManager.getInstance().getCurrentGamePlayHandler().initHowToWin();
                    } else {
                        AnalyticsManager.getInstance().logPlayPopupActions("new_game");
                        EagerEventDispatcher.dispatch(new OnClickNewGameEvent(true));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // With animation off the set is ended instead of started.
        if (!shouldAnimate) {
            animatorSet.end();
        } else {
            animatorSet.start();
        }
    }

    private void setButtonOnClick() {
        // New game goes through onPressNewGameButton, which handles the animated, non-animated and
        // already-closing cases.
        newGameButton.setOnClickListener(view -> onPressNewGameButton());
        leaderboardButton.setOnClickListener(view -> {
            // Once the closing animation has begun, opening another screen is refused; with
            // animation off these taps always proceed.
            if (endTransitionStart && shouldAnimate) {
                return;
            }
            TransitionManager.getInstance().activityTransition(GamePlayManager.getInstance().getMainActivity(), LevelCompleteFragment.this, LeaderboardActivity.class, "LeaderboardScreen");
            SoundManager.playPopup();
        });
        customizationButton.setOnClickListener(view -> {
            if (endTransitionStart && shouldAnimate) {
                return;
            }
            TransitionManager.getInstance().activityTransition(GamePlayManager.getInstance().getMainActivity(), LevelCompleteFragment.this, CustomizationActivity.class, "CustomizationScreen");
            SoundManager.playPopup();
        });
        shareWinResultsImageButton.setOnClickListener(view -> {
            // Blocks repeated taps before the share starts.
            TouchSpamPreventionHelper.preventSpamUsingDelayUntouchable(shareWinResultsImageButton);

            // The share button and the banner are hidden around the share call and restored right
            // after it returns.
            shareWinResultsImageButton.setAlpha(0f);
            EagerEventDispatcher.dispatch(new HideBannerEvent(true));
            SocialShareHelper ssh = new SocialShareHelper();
            ssh.setTitle("Share your win via");
            ssh.setMessage("Hey! I won a game of Solitaire!");
            ssh.setSubject("Solitaire Classic Era by Example Studio");
            ssh.setScreenshotFilename("SolitaireGPScreenshot");
            ssh.shareUsingChooser(getActivity());
            shareWinResultsImageButton.setAlpha(1f);
            EagerEventDispatcher.dispatch(new HideBannerEvent(false));
        });

        if(tierImage != null){
            tierImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gold is treated as the top tier, so tapping shows nothing there.
                    MembershipTier currentTier = MembershipManager.getInstance().getCurrentTier();
                    if(currentTier == MembershipTier.Gold){
                        return;
                    }

                    MembershipManager.MembershipData membershipData = MembershipManager.getInstance().getCurrentTierData();
                    // The next tier is the one with the following ordinal, and its display name is
                    // looked up by the resource name built from its lower-cased enum name.
                    MembershipTier nextTier = MembershipTier.enumValue(currentTier.ordinal() + 1);
                    String nextTierName = "membership_" + nextTier.name().toLowerCase(Locale.ENGLISH);
                    int nextTierNameId = Application.getInstance().getResources().getIdentifier(nextTierName, "string", Application.getInstance().getPackageName());
                    int currentMembershipPoint = UserDataManager.getInstance().getMembershipPoint();

                    // Games still needed are the current tier data's game count minus the stored
                    // membership points, e.g. 20 minus 12 gives "8"; this and the next tier's name
                    // fill the two placeholders.
                    String[] needMorePointInfo = new String[]{String.valueOf(membershipData.getNumberOfGames() - currentMembershipPoint), getString(nextTierNameId)};

                    String membershipGoalText = LevelCompleteFragment.this.getString(R.string.membership_play_game);
                    FloatingTextTool.showFloatingText(changeStringFormat(membershipGoalText, needMorePointInfo), (SolitaireBaseActivity) LevelCompleteFragment.this.getActivity());
                }
            });
        }
    }

    /**
     * Fills the tier image and caption from the current membership tier; both resources are
     * resolved by name at run time.
     */
    private void setTier() {
        // Does not have tier ui
        if(tierImage == null || tierTextView == null){
            return;
        }

        String imageName = MembershipManager.getInstance().getCurrentTierLevelCompleteDrawableName();
        Drawable tierDrawable = ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, imageName);
        tierImage.setImageDrawable(tierDrawable);

        String tierText = MembershipManager.getInstance().getCurrentTierTextName();
        // The caption resource id is found by name in the app package and passed to setText as a
        // string resource.
        int drawableId = Application.getInstance().getResources().getIdentifier(tierText, "string", Application.getInstance().getPackageName());
        tierTextView.setText(drawableId);
    }

    /**
     * Plays a caption sequence on one text view: game complete first, then the daily first win,
     * daily challenge and membership bonus only when the handler reports that source, then a
     * fade-out. Each caption is set when its fade-in starts; skipped sources are null anchors, so
     * e.g. with only the first win the captions run 0 to 1000 ms and 1000 to 2000 ms and the
     * fade-out 2000 to 3000 ms.
     */
    private void refreshExpSourceText() {
        // create fading animation for each experience source
        Animator animatorGameComplete = AnimatorTool.createFadeInAnimation(expSourceText, FADE_TIME_LONG);

        animatorGameComplete.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getExpSourceText().setText(R.string.exp_source_game_complete);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        Animator animatorFirstWin = AnimatorTool.createFadeInAnimation(expSourceText, FADE_TIME_LONG);

        animatorFirstWin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getExpSourceText().setText(R.string.exp_source_daily_first_win);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        Animator animatorDailyComplete = AnimatorTool.createFadeInAnimation(expSourceText, FADE_TIME_LONG);

        animatorDailyComplete.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getExpSourceText().setText(R.string.exp_source_daily_comlpete);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Stays null when membership is disabled, so the membership caption is skipped even if the
        // handler reports that bonus.
        Animator animatorMembership = null;

        // check enable feature
        if(FeatureManager.getInstance().isFeatureEnabled("useMembership")){
            animatorMembership = AnimatorTool.createFadeInAnimation(expSourceText, FADE_TIME_LONG);

            animatorMembership.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    getExpSourceText().setText(R.string.exp_source_membership_bonus);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        Animator animatorFadeOut = AnimatorTool.createFadeOutAnimation(expSourceText, FADE_TIME_LONG);

        Animator animatorDailyFirstWin = null;
        Animator animatorDailyChallenge = null;
        Animator animatorDailyMemberShip = null;

        // Only sources the current handler reports are kept; the others remain null and drop out
        // of the chain.
        if(GamePlayManager.getInstance().getCurrentGamePlayHandler().getIsExpByTodayFirst()){
            animatorDailyFirstWin = animatorFirstWin;
        }

        if(GamePlayManager.getInstance().getCurrentGamePlayHandler().getIsExpByDailyChallenge()){
            animatorDailyChallenge = animatorDailyComplete;
        }

        if(GamePlayManager.getInstance().getCurrentGamePlayHandler().getIsExpByMembershipBonus()){
            animatorDailyMemberShip = animatorMembership;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Each one-element array is a step, so captions replace each other one after another
        // instead of overlapping.
        groupAnimationSet(animatorSet,
                new Animator[]{animatorGameComplete},
                new Animator[]{animatorDailyFirstWin},
                new Animator[]{animatorDailyChallenge},
                new Animator[]{animatorDailyMemberShip},
                new Animator[]{animatorFadeOut}
        );
        animatorSet.start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving the closed flag lets onViewCreated dispose a recreated fragment instead of
        // replaying the results.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSceneClosed", isSceneClosed);
        UserDataManager userDataManager = UserDataManager.getInstance();
        // Resets the bar to the stored post-gain values so a state saved mid-animation does not
        // keep partial progress.
        experienceBar.setMax(userDataManager.getCurrentLevelExperienceMax());
        experienceBar.setProgress(isMaxLevel() ? experienceBar.getMax() : userDataManager.getCurrentExperiencePoint());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * New game without a mode change; the screen closes and the follow-up popup is shown.
     */
    public void onPressNewGameButton() {
        onPressNewGameButton(null);
    }

    /**
     * Three cases: animating and not yet closing starts the closing animation; animation off
     * disposes at once and runs the same follow-up as the closing listener; animating and already
     * closing ignores the press.
     */
    public void onPressNewGameButton(GamePlayMode gamePlayMode) {
        if (!endTransitionStart && shouldAnimate) {
            if(gamePlayMode == null){
                playEndTranslation();
            }else {
                playEndTranslation(gamePlayMode);
            }

            // Set after the closing animation is started so a recreation from here on skips the
            // results.
            isSceneClosed = true;

            // The experience-source caption is hidden at once because it is not among the views
            // that fall.
            expSourceText.setVisibility(View.INVISIBLE);
        } else if (!shouldAnimate) {
            // Mirrors the closing listener's work, done immediately because no animation will run.
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(), LevelCompleteFragment.this);
            if(gamePlayMode == null) {
                showRateMeOrPlayPopupOrDailyChallenge();
                EagerEventDispatcher.dispatch(new GamePlayLevelCompleteEvent());
            }else {
                DailyChallengeManager.getInstance().setDuringDailyChallenge(false);
                DailyChallengeManager.getInstance().setShowChallengeAfterComplete(false);
                DailyChallengeManager.getInstance().updatePlayingDate(false);

                GamePlayManager.getInstance().changeGamePlayMode(gamePlayMode);

                if (HowToWinStepManager.isShowingHowToWin()) {
                    EagerEventDispatcher.dispatch(new GamePlayLevelCompleteEvent());
                    GamePlayManager.getInstance().getCurrentGamePlayHandler().initHowToWin();
                } else {
                    AnalyticsManager.getInstance().logPlayPopupActions("new_game");
                    EagerEventDispatcher.dispatch(new OnClickNewGameEvent(true));
                }
            }
        }
    }

    /**
     * Accessors used by the animation listeners to read fields from inside the anonymous classes.
     */
    private int getCurrentLevel() {
        return currentLevel;
    }

    private Vector<Integer> getLevelUpExp() {
        return levelUpExp;
    }

    private TextView getLevelText() {
        return levelText;
    }

    private TextView getExpSourceText() {
        return expSourceText;
    }

    private TextView getRankText(){
        return rankText;
    }

    private String getLogString(){
        return toLog();
    }

    /**
     * Lists every view field with its value, so the error log shows which view was null when a
     * listener found one missing.
     */
    private String toLog(){
        String log = "";

        log = log + "levelTextLayout: " + levelTextLayout + "\n";
        log = log + "baseLayout: " + baseLayout + "\n";
        log = log + "experienceBarAlpha: " + experienceBarAlpha + "\n";
        log = log + "experienceBar: " + experienceBar + "\n";
        log = log + "experienceText: " + experienceText + "\n";
        log = log + "levelText: " + levelText + "\n";
        log = log + "rankText: " + rankText + "\n";
        log = log + "scoreText: " + scoreText + "\n";
        log = log + "bestScoreText: " + bestScoreText + "\n";
        log = log + "timeText: " + timeText + "\n";
        log = log + "bestTimeText: " + bestTimeText + "\n";
        log = log + "movesText: " + movesText + "\n";
        log = log + "bestMovesText: " + bestMovesText + "\n";
        log = log + "scoreLabel: " + scoreLabel + "\n";
        log = log + "timeLabel: " + timeLabel + "\n";
        log = log + "movesLabel: " + movesLabel + "\n";
        log = log + "titleImage: " + titleImage + "\n";
        log = log + "levelBackground: " + levelBackground + "\n";
        log = log + "newGameButton: " + newGameButton + "\n";
        log = log + "leaderboardButton: " + leaderboardButton + "\n";
        log = log + "customizationButton: " + customizationButton + "\n";
        log = log + "tierImage: " + tierImage + "\n";
        log = log + "tierTextView: " + tierTextView + "\n";
        log = log + "rankLabel: " + rankLabel + "\n";

        return log;
    }
}
