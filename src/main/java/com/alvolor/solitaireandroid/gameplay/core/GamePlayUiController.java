/*
 * Runs the gameplay screen's score, moves and timer readouts and its bottom button bar. initViews
 * caches views from the main activity held by the GamePlayManager singleton. setDataNewGame then
 * registers this object as record and time listener on the current handler, so recorder changes
 * flow into the text views until setDataEndGame unregisters it. The bar slides out of view or
 * back, either animated or at once, and the hidingGameUiButtons flag records which way it last
 * went, with the banner ad shown or hidden alongside. Button images, labels and click handlers
 * follow handedness and are forwarded to the current handler or the activity, while the
 * shuffle-hint count persists through SaveDataManager.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameApi.TimeApi;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeGamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.general.SceneContainer;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.GoogleAchievementManager;
import com.alvolor.solitaireandroid.system.HowToWinStepManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.fragment.MoreGamesFragment;

/**
 * Receives move, score, undo and time callbacks from the current game play handler once
 * setDataNewGame has registered it, and answers button taps routed from the activity.
 */
public class GamePlayUiController implements GameTimeElapseListener, GameRecordListener {
    /**
     * SaveDataManager key for the remaining shuffle-hint count; it is absent until
     * getShuffleHintCount first seeds it from config.
     */
    public static final String KEY_SHUFFLE_HINT_AVAILABLE = "KeyShuffleHintAvailable";

    private TextView movesTextView;
    private TextView scoreTextView;
    private TextView timeTextView;

    /**
     * Set to the target state as soon as a hide or show starts, not when its animation ends, so
     * during a slide it already reports where the bar is going.
     */
    private boolean hidingGameUiButtons;
    private View gameUiButtonsView;
    private View adsBannerView;

    private AnimatorSet uiButtonsAnimator;
    private View recordTextView;
    private AnimatorSet recordTextAnimator;

    /**
     * Rest translation of the bar and the record text; only initViews assigns these, setting both
     * to 0, so the shown position is zero translation and every hidden position is an offset from
     * it.
     */
    private float originY;
    private float originX;

    /**
     * Holds the current play-button blink so a new blink can cancel the old one;
     * hidePlayButtonBlink clears it after cancelling.
     */
    private AnimatorSet playButtonBlinkAnimator;
    /**
     * Both values are handed unchanged to AnimatorTool.createBlinkAnimation as the blink's
     * duration and repeat count.
     */
    private final long blinkDuration = 1500;
    private final int blinkRepeatCount = 600;

    /**
     * Must run before setDataNewGame, updateGameUi and the listener callbacks, which all
     * dereference the cached text views; a current handler must also exist already, because
     * updateGameUi reads its recorder.
     */
    public void initViews(){
        MainActivity activity = GamePlayManager.getInstance().getMainActivity();
        scoreTextView = (TextView) activity.findViewById(R.id.scoreText);
        timeTextView = (TextView) activity.findViewById(R.id.timeText);
        movesTextView = (TextView) activity.findViewById(R.id.movesText);

        gameUiButtonsView = activity.findViewById(R.id.mainActivity_constraintLayout_gameUiButtons);
        recordTextView = activity.findViewById(R.id.mainActivity_constraintLayout_recordText);

        adsBannerView = activity.findViewById(R.id.adsBannerViewFragmentBottom);

        // Resetting the origins here means any translation left on the views from a previous
        // layout is treated as offset, not as the new rest position.
        originX = 0;
        originY = 0;
        updateDailyChallengeBanner();

        updateGameUi();
    }

    /**
     * Measures from the banner's top edge in window coordinates to the bottom of the decor view,
     * e.g. decor height 2000 and banner top at 1850 gives 150. It returns 0 when the banner view
     * is missing, while How To Win is showing, or when the banner sits below the window bottom and
     * the difference goes negative.
     */
    public int getAdsBannerViewFragmentBottom(){
        if(adsBannerView == null || HowToWinStepManager.isShowingHowToWin()) return 0;
        int[] location = new int[2];
        adsBannerView.getLocationInWindow(location);
        float playWindowHeight = GamePlayManager.getInstance().getMainActivity().getWindow().getDecorView().getHeight();
        int result = (int)(playWindowHeight - location[1]);

        if(result < 0){
            return 0;
        }else{
            return result;
        }
    }

    /**
     * Same measurement as the banner method but for the button bar: decor height 2000 with the
     * bar's top at 1600 gives 400, clamped at 0 and forced to 0 during How To Win.
     */
    public int getGameUiLayoutHeight(){
        if(gameUiButtonsView == null || HowToWinStepManager.isShowingHowToWin()) return 0;
        int[] location = new int[2];
        gameUiButtonsView.getLocationInWindow(location);
        float playWindowHeight = GamePlayManager.getInstance().getMainActivity().getWindow().getDecorView().getHeight();
        int result = (int)(playWindowHeight - location[1]);

        if(result < 0){
            return 0;
        }else{
            return result;
        }
    }

    /**
     * Returns the bar's top y coordinate in the window rather than a height, clamped to 0; unlike
     * the two methods above it ignores How To Win.
     */
    public int getGameUiScreenLayoutHeight(){
        if(gameUiButtonsView == null){
            return 0;
        }
        int[] location = new int[2];
        gameUiButtonsView.getLocationInWindow(location);
        int result = location[1];
        if(result < 0){
            return 0;
        }else{
            return result;
        }
    }

    /**
     * Divides the bar's top y by the height of the bar's parent, e.g. y 1600 over parent height
     * 2000 gives 0.8. With a parent height of 0 the float division yields infinity for a positive
     * y, which is returned, or NaN for a zero y, which the check turns into 0.
     */
    public float getGameUiScreenLayoutHeightPercent(){
        AppCompatActivity activity = GamePlayManager.getInstance().getMainActivity();
        if(activity == null){
            return 0;
        }else{
            View baseLayout = activity.findViewById(R.id.baseLayout);
            int baseLayoutHeight = ((View)gameUiButtonsView.getParent()).getHeight();
            float result = (float) getGameUiScreenLayoutHeight() / baseLayoutHeight;
            if(result > 0){
                return result;
            }else{
                return 0;
            }
        }
    }

    // get game ui button height
    private float getGameUiButtonsViewHeight() {
        // Gives 0 before layout or when the bar is missing, so a portrait hide at that point moves
        // the bar by nothing.
        View view = gameUiButtonsView;
        if(view == null){
            return 0;
        }
        return view.getHeight();
    }

    /**
     * Read from config on every call and used as the slide duration in both directions for the bar
     * and the record text.
     */
    private long getGameUiHideTime() {
        return ConfigManager.getInstance().getTimeConfig("GameConfig", "gameUiHideTime", "value");
    }

    /**
     * Turns the handedness guideline's percent into a pixel distance from the screen edge. When
     * getHandedness is true the right guideline is used and its percent is flipped, e.g.
     * guidePercent 0.85 on a width of 1080 gives (1 - 0.85) * 1080 = 162; otherwise the left
     * guideline's percent is used unflipped. The width comes from ResourceManager, not from the
     * layout, and a missing guideline gives 0.
     */
    private float getHandednessGuideX() {
        float realGuideX = 0;

        AppCompatActivity activity = GamePlayManager.getInstance().getMainActivity();
        boolean isHandednessRightOrDefault = SettingManager.getInstance().getHandedness();
        Guideline guideline = (Guideline) activity.findViewById((isHandednessRightOrDefault ? R.id.guidelineGameButtonRight : R.id.guidelineGameButtonLeft));
        if (guideline == null) {
            return 0;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        float guideRealPercent = layoutParams.guidePercent;
        if (isHandednessRightOrDefault) {
            guideRealPercent = 1f - guideRealPercent;
        }

        realGuideX = guideRealPercent * ResourceManager.getInstance().getWidthPixels();
        return realGuideX;
    }

    public boolean isHidingGameUiButton() {
        return hidingGameUiButtons;
    }

    /**
     * Listeners are added to whichever handler is current now, so setDataEndGame must run before
     * the current handler changes, or the old handler keeps calling this object.
     */
    public void setDataNewGame() {
        GamePlayManager.getInstance().getCurrentGamePlayHandler().addGameRecordListener(this);
        GamePlayManager.getInstance().getCurrentGamePlayHandler().addGameTimeElapseListener(this);

        // Readouts are zeroed directly instead of being read from the recorder, so they show zero
        // even before the first callback arrives.
        scoreTextView.setText(String.valueOf(0));
        movesTextView.setText(String.valueOf(0));
        
        timeTextView.setText(TimeApi.getTimerString(0L));
    }

    /**
     * Removes the listeners from the current handler, which must be the same one setDataNewGame
     * registered with.
     */
    public void setDataEndGame() {
        GamePlayManager.getInstance().getCurrentGamePlayHandler().removeGameRecordListener(this);
        GamePlayManager.getInstance().getCurrentGamePlayHandler().removeGameTimeElapseListener(this);
    }


    /**
     * Seeds the count lazily: the first call with no saved key stores the config value, and every
     * later call reads the saved value, which onClickShuffleButton decrements. With a config value
     * of 3 the first read gives 3 and one shuffle leaves 2; the loadInt default of 0 only matters
     * if saving fails.
     */
    private int getShuffleHintCount(){
        if(!SaveDataManager.getInstance().contains(KEY_SHUFFLE_HINT_AVAILABLE)){
            int count = ConfigManager.getInstance().getIntConfig("GameConfig", "shuffleHintCount", "value");
            SaveDataManager.getInstance().saveInt(KEY_SHUFFLE_HINT_AVAILABLE, count);
        }

        return SaveDataManager.getInstance().loadInt(KEY_SHUFFLE_HINT_AVAILABLE, 0);
    }

    // set shuffle button and hint count by saveData
    private int updateShuffleHintView(){
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();
        if(getShuffleHintCount() > 0) {
            mainActivity.findViewById(R.id.shuffleBg).setVisibility(View.VISIBLE);
            mainActivity.findViewById(R.id.shuffleHintCountText).setVisibility(View.VISIBLE);
            ((TextView)mainActivity.findViewById(R.id.shuffleHintCountText)).setText(String.valueOf(getShuffleHintCount()));

            relayoutShuffleHintBackground();
        }else{
            mainActivity.findViewById(R.id.shuffleBg).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.shuffleHintCountText).setVisibility(View.GONE);
        }

        return R.drawable.gameplay_btn_shuffle;
    }

    /**
     * The badge background's anchors depend on orientation and handedness, so all four are cleared
     * before new ones are connected; otherwise connections left from the previous mode would
     * remain and fight the new ones. The edited clone only takes effect through applyTo at the
     * end.
     */
    private void relayoutShuffleHintBackground(){
        MainActivity activity = GamePlayManager.getInstance().getMainActivity();
        ConstraintLayout layout = activity.findViewById(R.id.mainActivity_constraintLayout_gameUiButtons);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);

        View shufflehintBg = activity.findViewById(R.id.shuffleBg);

        constraintSet.clear(shufflehintBg.getId(), ConstraintSet.START);  // remove start anchor.
        constraintSet.clear(shufflehintBg.getId(), ConstraintSet.END);    // remove end anchor.
        constraintSet.clear(shufflehintBg.getId(), ConstraintSet.TOP);  // remove top anchor.
        constraintSet.clear(shufflehintBg.getId(), ConstraintSet.BOTTOM);    // remove bottom anchor.

        boolean isHandednessRight = SettingManager.getInstance().getHandedness();
        boolean isLandscape = GamePlayUIHelper.isLandscapeMode();
        // Portrait picks the handedness-specific start/end anchors horizontally and spans the
        // fixed hint lines vertically; landscape uses the same handedness pair for top/bottom and
        // fixed guides for start/end.
        if(!isLandscape){
            // portrait
            int startAnchor = isHandednessRight ? R.id.shuffleHintCountStart: R.id.shuffleHintCountStart2;
            int endAnchor = isHandednessRight ? R.id.shuffleHintCountEnd : R.id.shuffleHintCountEnd2;

            constraintSet.connect(shufflehintBg.getId(), ConstraintSet.START, startAnchor, ConstraintSet.START, 0);
            constraintSet.connect(shufflehintBg.getId(), ConstraintSet.END, endAnchor, ConstraintSet.END, 0);
            constraintSet.connect(shufflehintBg.getId(), ConstraintSet.TOP, R.id.hintTopLine, ConstraintSet.TOP, 0);
            constraintSet.connect(shufflehintBg.getId(), ConstraintSet.BOTTOM, R.id.hintBottomLine, ConstraintSet.BOTTOM, 0);
        }else{
            int topAnchor = isHandednessRight ? R.id.shuffleHintCountStart: R.id.shuffleHintCountStart2;
            int bottomAnchor = isHandednessRight ? R.id.shuffleHintCountEnd : R.id.shuffleHintCountEnd2;

            constraintSet.connect(shufflehintBg.getId(), ConstraintSet.TOP, topAnchor, ConstraintSet.TOP, 0);
            constraintSet.connect(shufflehintBg.getId(), ConstraintSet.BOTTOM, bottomAnchor, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(shufflehintBg.getId(), ConstraintSet.START, R.id.shuffleHintCountTextLeftGuide, ConstraintSet.START, 0);
            constraintSet.connect(shufflehintBg.getId(), ConstraintSet.END, R.id.shuffleHintCountTextRightGuide, ConstraintSet.END, 0);

        }

        constraintSet.applyTo(layout);
    }

    /**
     * The record text moves only in landscape; in portrait it is never translated by the hide and
     * show methods.
     */
    private boolean isLandscapeWithRecordText() {
        return recordTextView != null && GamePlayUIHelper.isLandscapeMode();
    }

    /**
     * Switches the screen to the How To Win layout by showing its controller button and hiding the
     * record text, bar and leaderboard icon. Only visibility changes, so hidingGameUiButtons and
     * the bar's translation are left untouched; showAllUI reverses each of the four settings.
     */
    public void hideAllUI() {
        MainActivity activity = GamePlayManager.getInstance().getMainActivity();

        activity.findViewById(R.id.howToWinControllerButton).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.mainActivity_constraintLayout_recordText).setVisibility(View.GONE);
        activity.findViewById(R.id.mainActivity_constraintLayout_gameUiButtons).setVisibility(View.GONE);
        activity.findViewById(R.id.leaderboardIconImageView).setVisibility(View.GONE);
    }

    public void showAllUI() {
        MainActivity activity = GamePlayManager.getInstance().getMainActivity();

        activity.findViewById(R.id.howToWinControllerButton).setVisibility(View.GONE);
        activity.findViewById(R.id.mainActivity_constraintLayout_recordText).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.mainActivity_constraintLayout_gameUiButtons).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.leaderboardIconImageView).setVisibility(View.VISIBLE);
    }

    /**
     * The banner is toggled by alpha, not visibility, so it keeps its place in the layout either
     * way.
     */
    private void showDailyChallengeBanner() {
        Activity activity = GamePlayManager.getInstance().getMainActivity();
        activity.findViewById(R.id.dailyChallengeBanner).setAlpha(1.0f);
    }

    /**
     * The argument is ignored and the move count is re-read from the recorder; the undo button is
     * refreshed here too because its enabled state depends on the recorder's last step.
     */
    @Override
    public void onMoveChange(int move) {
        movesTextView.setText(String.valueOf(GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getMove()));
        updateUndoButtonAlpha();
    }

    /**
     * With no last step the button and its label drop to 0.25 alpha and the button is disabled;
     * any step restores full alpha and enables it. Only the button is disabled, and the label is
     * just dimmed. switchImageUndoOrAutoComplete also calls this, so the auto-complete image dims
     * the same way when there are no steps.
     */
    public void updateUndoButtonAlpha(){
        Step lastStep = GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getLastStep();
        View undoButtonView = GamePlayUIHelper.getUndoButtonView();
        View undoTextView = GamePlayUIHelper.getUndoTextView();

        if(lastStep == null) {
            undoTextView.setAlpha(0.25f);
            undoButtonView.setAlpha(0.25f);
            undoButtonView.setEnabled(false);
        }else{
            undoTextView.setAlpha(1f);
            undoButtonView.setAlpha(1f);
            undoButtonView.setEnabled(true);
        }
    }

    /**
     * The button is active only when all three hold: the handler's revive feature key is enabled,
     * its table can revive, and it is a Klondike handler. This is the same test
     * onClickShuffleButton uses. Failing any one dims the button, label and count to 0.25 and
     * disables the button; the hint label is reset to full alpha in both cases.
     */
    public void updateShuffleButtonAlpha() {
        View shuffleButtonView = GamePlayUIHelper.getShuffleButtonView();
        View shuffleTextView = GamePlayUIHelper.getShuffleTextView();
        View countView = GamePlayManager.getInstance().getMainActivity().findViewById(R.id.shuffleHintCountText);
        // Returns before the count view or hint label are touched when either shuffle view cannot
        // be found.
        if(shuffleButtonView == null || shuffleTextView == null) return;

        GamePlayHandler gamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        if(FeatureManager.getInstance().isFeatureEnabled(gamePlayHandler.getReviveEnableKey()) &&
                gamePlayHandler.getGameTable().canRevive() &&
                gamePlayHandler instanceof KlondikeGamePlayHandler){
            shuffleTextView.setAlpha(1f);
            shuffleButtonView.setAlpha(1f);
            shuffleButtonView.setEnabled(true);
            countView.setAlpha(1f);
        }else{
            shuffleTextView.setAlpha(0.25f);
            shuffleButtonView.setAlpha(0.25f);
            shuffleButtonView.setEnabled(false);
            countView.setAlpha(0.25f);
        }

        View hintTextView = GamePlayUIHelper.getHintTextView();
        if(hintTextView != null) hintTextView.setAlpha(1f);
    }

    @Override
    public void onScoreChange(int score) {
        // Like onMoveChange, the value is re-read from the recorder rather than taken from the
        // argument.
        scoreTextView.setText(String.valueOf(GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getScore()));
    }

    @Override
    public void onTimeElapse(long currentTime, long recordTime) {
        // Shows the game time; recordTime is not used.
        timeTextView.setText(TimeApi.getTimerString(currentTime));
    }

    /**
     * Only game-time ticks update the timer text; real-time ticks change nothing here.
     */
    @Override
    public void onRealTimeElapse(long currentTime, long recordTime) {
    }

    @Override
    public void onUndoChange(int undoCount) {
        // Undo count changes only affect whether the undo button is dimmed, which depends on the
        // recorder's last step.
        updateUndoButtonAlpha();
    }

    /**
     * Moves the bar to the same hidden position hideGameUiButtons animates to, but at once. In
     * landscape it shifts sideways by the guide distance, negative when getHandedness is true and
     * positive otherwise; in portrait it shifts down by the bar's own height. Landscape record
     * text goes to the origin, the spot it holds while the bar is hidden.
     */
    public void hideGameUiButtonsImmediate() {
        boolean isHandednessRightOrDefault = SettingManager.getInstance().getHandedness();
        hidingGameUiButtons = true;

        if (GamePlayUIHelper.isLandscapeMode()) {
            float offsetX;
            if (isHandednessRightOrDefault) {
                offsetX = -getHandednessGuideX();
            } else {
                offsetX = getHandednessGuideX();
            }

            gameUiButtonsView.setTranslationX(originX + offsetX);
            gameUiButtonsView.setTranslationY(originY);
        } else {
            gameUiButtonsView.setTranslationX(originX);
            gameUiButtonsView.setTranslationY(originY + getGameUiButtonsViewHeight());
        }

        if (isLandscapeWithRecordText()) {
            recordTextView.setTranslationX(originX);
            recordTextView.setTranslationY(originY);
        }

        // Immediate hide always hides the banner, unlike the animated hide, which shows it unless
        // told otherwise.
        GamePlayManager.getInstance().getMainActivity().hideBannerAd();
    }

    /**
     * Re-checks the daily challenge state on each call, so it can be called again whenever that
     * state may have changed.
     */
    public void updateDailyChallengeBanner() {
        if (DailyChallengeManager.getInstance().isDuringDailyChallenge()) {
            showDailyChallengeBanner();
        } else {
            hideDailyChallengeBanner();
        }
    }

    public void hideDailyChallengeBanner() {
        Activity activity = GamePlayManager.getInstance().getMainActivity();
        activity.findViewById(R.id.dailyChallengeBanner).setAlpha(0.0f);
    }

    /**
     * Pulls score, moves and game time straight from the recorder, so it also shows a resumed
     * game's values, not only values that arrived through callbacks; the undo button's dimming is
     * refreshed too.
     */
    public void updateGameUi() {
        scoreTextView.setText(String.valueOf(GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getScore()));
        movesTextView.setText(String.valueOf(GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getMove()));
        timeTextView.setText(TimeApi.getTimerString(GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getGameTime()));

        updateUndoButtonAlpha();
    }

    /**
     * Refreshing the bar always snaps it to the shown position, whatever hidingGameUiButtons was.
     */
    public void updateGameUiButton() {
        showGameUiButtonsImmediate();
    }

    /**
     * Does nothing if the bar is already hidden, or if the bar or record text animator is still
     * running, so a tap during a slide is dropped rather than queued. Landscape slides the bar
     * sideways by the guide distance (negative when getHandedness is true); portrait slides it
     * down by its height. Passing true hides the banner and false shows it.
     */
    public void hideGameUiButtons(boolean hideBanner){
        if(!hidingGameUiButtons){
            if (uiButtonsAnimator != null && uiButtonsAnimator.isRunning()) return;
            if (recordTextView != null && recordTextAnimator != null && recordTextAnimator.isRunning()) return;

            // create translation animation
            if (GamePlayUIHelper.isLandscapeMode()) {
                float offsetX;
                if (SettingManager.getInstance().getHandedness()) {
                    offsetX = -getHandednessGuideX();
                } else {
                    offsetX = getHandednessGuideX();
                }

                uiButtonsAnimator = AnimatorTool.createMoveAnimation(
                        gameUiButtonsView,
                        originX + offsetX,
                        originY,
                        getGameUiHideTime());
            } else {
                uiButtonsAnimator = AnimatorTool.createMoveAnimation(
                        gameUiButtonsView,
                        originX,
                        originY + getGameUiButtonsViewHeight(),
                        getGameUiHideTime());
            }

            uiButtonsAnimator.start();
            // Set right after start, so a second call during this slide is stopped by the flag and
            // the running animator.
            hidingGameUiButtons = true;

            // In landscape the record text slides to the origin while the bar leaves, so the two
            // trade places.
            if (isLandscapeWithRecordText()) {
                recordTextAnimator = AnimatorTool.createMoveAnimation(recordTextView, originX, originY, getGameUiHideTime());
                recordTextAnimator.start();
            }

            if(hideBanner) {
                GamePlayManager.getInstance().getMainActivity().hideBannerAd();
            }else{
                GamePlayManager.getInstance().getMainActivity().showBannerAd();
            }

            uiButtonsAnimator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                }
            });
        }
    }

    /**
     * Passes false, so hiding through this overload, as switchHideGameUiButton does, shows the
     * banner.
     */
    public void hideGameUiButtons(){
        hideGameUiButtons(false);
    }

    /**
     * Does nothing unless the bar is hidden, and also returns while either animator is running.
     * The bar slides back to the origin, and in landscape the record text slides sideways by the
     * guide distance, the opposite of what hideGameUiButtons does with it.
     */
    public void showGameUiButtons(){
        if(hidingGameUiButtons){
            if(uiButtonsAnimator != null && uiButtonsAnimator.isRunning()) return;
            if (recordTextView != null && recordTextAnimator != null
                    && recordTextAnimator.isRunning()) return;

            // create translation animation
            uiButtonsAnimator = AnimatorTool.createMoveAnimation(
                    gameUiButtonsView,
                    originX,
                    originY,
                    getGameUiHideTime());
            uiButtonsAnimator.start();
            // Cleared as soon as the slide starts, not when it ends.
            hidingGameUiButtons = false;

            if (isLandscapeWithRecordText()) {
                if (GamePlayUIHelper.isLandscapeMode()) {
                    float offsetX;
                    if (SettingManager.getInstance().getHandedness()) {
                        offsetX = -getHandednessGuideX();
                    } else {
                        offsetX = getHandednessGuideX();
                    }

                    recordTextAnimator = AnimatorTool.createMoveAnimation(
                            recordTextView,
                            originX + offsetX,
                            originY,
                            getGameUiHideTime());
                } else {
                    recordTextAnimator = AnimatorTool.createMoveAnimation(
                            recordTextView,
                            originX,
                            originY + getGameUiButtonsViewHeight(),
                            getGameUiHideTime());
                }

                recordTextAnimator.start();
            }

            // The banner is shown and the tutorial guide started only once the bar's slide ends or
            // is cancelled, so neither appears while the bar is moving. Handling cancel the same
            // way means an interrupted slide still restores the banner.
            uiButtonsAnimator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    GamePlayManager.getInstance().getMainActivity().showBannerAd();

                    if(TutorialGuideManager.getInstance().isGuidingTutorial()) {
                        GamePlayManager.getInstance().getMainActivity().startGuide();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    GamePlayManager.getInstance().getMainActivity().showBannerAd();

                    if(TutorialGuideManager.getInstance().isGuidingTutorial()) {
                        GamePlayManager.getInstance().getMainActivity().startGuide();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                }
            });
        }
    }

    /**
     * Snaps the bar to the origin with no animation and places landscape record text at its
     * shown-bar position, sideways by the guide distance. It clears the flag before moving
     * anything and always shows the banner.
     */
    public void showGameUiButtonsImmediate() {
        boolean isHandednessRightOrDefault = SettingManager.getInstance().getHandedness();

        hidingGameUiButtons = false;
        gameUiButtonsView.setTranslationX(originX);
        gameUiButtonsView.setTranslationY(originY);

        if (isLandscapeWithRecordText()) {
            recordTextView.setTranslationX(originX);

            if (GamePlayUIHelper.isLandscapeMode()) {
                float offsetX;
                if (isHandednessRightOrDefault) {
                    offsetX = -getHandednessGuideX();
                } else {
                    offsetX = getHandednessGuideX();
                }

                recordTextView.setTranslationX(originX + offsetX);
                recordTextView.setTranslationY(originY);
            } else {
                recordTextView.setTranslationX(originX);
                recordTextView.setTranslationY(originY + getGameUiButtonsViewHeight());
            }
        }

        GamePlayManager.getInstance().getMainActivity().showBannerAd();
    }

    /**
     * Toggles by the flag; because the flag changes at animation start, a second tap during a
     * slide is ignored by the running-animator checks rather than reversing it.
     */
    public void switchHideGameUiButton() {
        if(hidingGameUiButtons){
            showGameUiButtons();
        }else{
            hideGameUiButtons();
        }

    }

    // update photo and texts by undo or auto.
    public void switchImageUndoOrAutoComplete(boolean canAutoComplete){
        updateUndoButtonAlpha();
        ImageView undoButtonView = GamePlayUIHelper.getUndoButtonView();
        TextView undoTextView = GamePlayUIHelper.getUndoTextView();
        if(canAutoComplete){
            // set auto photo
            undoButtonView.setImageResource(R.drawable.gameplay_btn_auto);
            undoTextView.setText(R.string.game_play_btn_auto);
        }else{
            // set undo photo
            undoButtonView.setImageResource(R.drawable.gameplay_btn_undo);
            undoTextView.setText(R.string.game_play_btn_undo);
        }
    }

    /**
     * Assigns images and labels to the six click regions. With getHandedness true the order from
     * region 1 to 6 is settings, more games, play, hint, undo or auto, no-ads or restore;
     * otherwise the order is mirrored from region 6 down to 1. When shuffle is in use it replaces
     * more games; with isSwitchingPlayButton play takes that slot and shuffle takes play's usual
     * slot. Returns early if there is no activity or handler.
     */
    public void updateButtonImageByHandedness() {
        AppCompatActivity mainActivity = GamePlayManager.getInstance().getMainActivity();
        GamePlayHandler currentHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        if (mainActivity == null || currentHandler == null) return;

        // Must come first: it restores full alpha and enabled state on every region, and the undo
        // and shuffle updates at the end then dim only the ones that need it.
        resetButtonClickRegions();

        boolean canAutoComplete = currentHandler.canAutoComplete();
        boolean isUsingShuffleButton = GamePlayUIHelper.getIsUsingShuffleButton();
        boolean isSwitchingPlayButton = GamePlayUIHelper.getIsSwitchingPlayButton();
        boolean shouldShowRestoreButton = GamePlayUIHelper.shouldShowRestoreButton();
        boolean isHandednessRightOrDefault = SettingManager.getInstance().getHandedness();

        if (isHandednessRightOrDefault) {
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion1)).setImageResource(R.drawable.gameplay_btn_settings);
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion2)).setImageResource(R.drawable.gameplay_btn_moregames);
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion3)).setImageResource(R.drawable.gameplay_btn_play);
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion4)).setImageResource(R.drawable.gameplay_btn_hint);
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion6)).setImageResource(R.drawable.gameplay_btn_no_ads);

            ((TextView) mainActivity.findViewById(R.id.buttonRegion1Text)).setText(R.string.game_play_btn_setting);
            ((TextView) mainActivity.findViewById(R.id.buttonRegion2Text)).setText(R.string.game_play_btn_games);
            ((TextView) mainActivity.findViewById(R.id.buttonRegion3Text)).setText(R.string.game_play_btn_play);
            ((TextView) mainActivity.findViewById(R.id.buttonRegion4Text)).setText(R.string.game_play_btn_hint);
            ((TextView) mainActivity.findViewById(R.id.buttonRegion6Text)).setText(shouldShowRestoreButton ? R.string.game_play_btn_restore : R.string.game_play_btn_no_ads);
            // The label in this slot may have been dimmed earlier, for example as the shuffle
            // label; it is forced back to full alpha before any shuffle dimming runs.
            mainActivity.findViewById(R.id.buttonRegion2Text).setAlpha(1f);

            if (isUsingShuffleButton) {
                if (isSwitchingPlayButton) {
                    ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion2)).setImageResource(R.drawable.gameplay_btn_play);
                    ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion3)).setImageResource(updateShuffleHintView());

                    ((TextView) mainActivity.findViewById(R.id.buttonRegion2Text)).setText(R.string.game_play_btn_play);
                    ((TextView) mainActivity.findViewById(R.id.buttonRegion3Text)).setText(R.string.game_play_btn_shuffle);
                } else {
                    ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion2)).setImageResource(updateShuffleHintView());
                    ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion3)).setImageResource(R.drawable.gameplay_btn_play);

                    ((TextView) mainActivity.findViewById(R.id.buttonRegion2Text)).setText(R.string.game_play_btn_shuffle);
                    ((TextView) mainActivity.findViewById(R.id.buttonRegion3Text)).setText(R.string.game_play_btn_play);
                }
            }else{
                // Without shuffle only the count text is hidden here; the badge background keeps
                // whatever visibility updateShuffleHintView last gave it.
                mainActivity.findViewById(R.id.shuffleHintCountText).setVisibility(View.GONE);
            }

            if (canAutoComplete) {
                ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion5)).setImageResource(R.drawable.gameplay_btn_auto);
                ((TextView) mainActivity.findViewById(R.id.buttonRegion5Text)).setText(R.string.game_play_btn_auto);
            } else {
                ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion5)).setImageResource(R.drawable.gameplay_btn_undo);
                ((TextView) mainActivity.findViewById(R.id.buttonRegion5Text)).setText(R.string.game_play_btn_undo);
            }
        } else {
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion6)).setImageResource(R.drawable.gameplay_btn_settings);
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion5)).setImageResource(R.drawable.gameplay_btn_moregames);
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion4)).setImageResource(R.drawable.gameplay_btn_play);
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion3)).setImageResource(R.drawable.gameplay_btn_hint);
            ((ImageView) mainActivity.findViewById(R.id.buttonClickRegion1)).setImageResource(R.drawable.gameplay_btn_no_ads);

            ((TextView) mainActivity.findViewById(R.id.buttonRegion1Text)).setText(shouldShowRestoreButton ? R.string.game_play_btn_restore : R.string.game_play_btn_no_ads);
            ((TextView) mainActivity.findViewById(R.id.buttonRegion3Text)).setText(R.string.game_play_btn_hint);
            ((TextView) mainActivity.findViewById(R.id.buttonRegion4Text)).setText(R.string.game_play_btn_play);
            ((TextView) mainActivity.findViewById(R.id.buttonRegion5Text)).setText(R.string.game_play_btn_games);
            ((TextView) mainActivity.findViewById(R.id.buttonRegion6Text)).setText(R.string.game_play_btn_setting);
            // Mirror of the region 2 label reset for the other handedness.
            mainActivity.findViewById(R.id.buttonRegion5Text).setAlpha(1f);

            if (isUsingShuffleButton){
                if (isSwitchingPlayButton) {
                    ((ImageView)mainActivity.findViewById(R.id.buttonClickRegion4)).setImageResource(updateShuffleHintView());
                    ((ImageView)mainActivity.findViewById(R.id.buttonClickRegion5)).setImageResource(R.drawable.gameplay_btn_play);

                    ((TextView)mainActivity.findViewById(R.id.buttonRegion4Text)).setText(R.string.game_play_btn_shuffle);
                    ((TextView)mainActivity.findViewById(R.id.buttonRegion5Text)).setText(R.string.game_play_btn_play);
                } else {
                    ((ImageView)mainActivity.findViewById(R.id.buttonClickRegion4)).setImageResource(R.drawable.gameplay_btn_play);
                    ((ImageView)mainActivity.findViewById(R.id.buttonClickRegion5)).setImageResource(updateShuffleHintView());

                    ((TextView)mainActivity.findViewById(R.id.buttonRegion4Text)).setText(R.string.game_play_btn_play);
                    ((TextView)mainActivity.findViewById(R.id.buttonRegion5Text)).setText(R.string.game_play_btn_shuffle);
                }
            }else{
                // Mirror of the count-text hide for the other handedness.
                mainActivity.findViewById(R.id.shuffleHintCountText).setVisibility(View.GONE);
            }

            if (canAutoComplete) {
                ((ImageView)mainActivity.findViewById(R.id.buttonClickRegion2)).setImageResource(R.drawable.gameplay_btn_auto);
                ((TextView)mainActivity.findViewById(R.id.buttonRegion2Text)).setText(R.string.game_play_btn_auto);
            } else {
                ((ImageView)mainActivity.findViewById(R.id.buttonClickRegion2)).setImageResource(R.drawable.gameplay_btn_undo);
                ((TextView)mainActivity.findViewById(R.id.buttonRegion2Text)).setText(R.string.game_play_btn_undo);
            }
        }

        // These run after all image swaps so that their dimmed or disabled states override the
        // full-alpha reset at the top.
        updateUndoButtonAlpha();
        updateShuffleButtonAlpha();
    }

    /**
     * A running blink is cancelled and the play button reset to full alpha before a new one
     * starts, so two blinks never run on the same view. The blink set from AnimatorTool is wrapped
     * in a fresh outer set that is stored for later cancellation.
     */
    public void showPlayButtonBlink() {
        ImageView playButtonView = GamePlayUIHelper.getPlayButtonView();

        if (playButtonBlinkAnimator != null && playButtonBlinkAnimator.isRunning()) {
            playButtonBlinkAnimator.cancel();
            playButtonView.setAlpha(1.f);
        }

        playButtonBlinkAnimator = new AnimatorSet();
        final int blinkMinAlpha = 50;
        final int blinkMaxAlpha = 205;

        AnimatorSet blinkAnimator = AnimatorTool.createBlinkAnimation(
                playButtonView,
                blinkMinAlpha,
                blinkMaxAlpha,
                blinkDuration,
                blinkRepeatCount);
        playButtonBlinkAnimator.play(blinkAnimator);
        playButtonBlinkAnimator.start();
    }

    /**
     * Returns early unless a blink is running. If a blink has already finished on its own, the
     * field stays set and the view keeps whatever alpha the animator left.
     */
    public void hidePlayButtonBlink() {
        if (playButtonBlinkAnimator == null ||
                !playButtonBlinkAnimator.isRunning())
        {
            return;
        }

        ImageView playButtonView = GamePlayUIHelper.getPlayButtonView();
        playButtonBlinkAnimator.cancel();

        // recover view alpha value
        final float recoverAlpha = 1.f;
        // Cancelling stops the blink at its current alpha, so the view is set back to fully opaque
        // by hand.
        playButtonView.setAlpha(recoverAlpha);

        playButtonBlinkAnimator = null;
    }

    /**
     * Shows the more games fragment as a full-screen overlay in the popup frame through
     * TransitionManager with back-stack addition requested, then plays the popup sound.
     */
    private void showMoreGamesPopup(SceneContainer sceneContainer) {
        MainActivity activity = GamePlayManager.getInstance().getMainActivity();
        boolean isFullScreen = true;
        SolitaireBaseFragment fragment = new MoreGamesFragment().setHasOverlay(isFullScreen);
        boolean addToBackStack = true;
        TransitionManager.getInstance().fragmentTransition(activity, sceneContainer, R.id.more_games_popup_frame, fragment, addToBackStack, true);
        SoundManager.playPopup();

    }


    /**
     * Ignored while a card step animation set exists. A permitted shuffle with count 2 saves 1,
     * refreshes the badge and revives. With count 0 and ads enabled, the shuffle popup opens and
     * nothing is decremented. With count 0 and ads disabled the saved count becomes -1, which
     * hides the badge since only counts above 0 show it. When revive is not allowed, the button is
     * re-dimmed and the call stack is logged as an error.
     */
    public void onClickShuffleButton() {
        if (GamePlayManager.getInstance().getCurrentGamePlayHandler().cardsUiController.currentStepAnimatorSet != null) return;

        GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();
        GamePlayHandler currentHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();

        if(FeatureManager.getInstance().isFeatureEnabled(currentHandler.getReviveEnableKey()) &&
                currentHandler.getGameTable().canRevive() &&
                currentHandler instanceof KlondikeGamePlayHandler) {
            boolean shouldShowAds = FeatureAvailabilityHelper.shouldShowAds();

            if(getShuffleHintCount() <= 0 && shouldShowAds) {

                GamePlayManager.getInstance().getCurrentGamePlayHandler().showShufflePopup();
            }else{
                // The decrement is saved before revive runs, so a failure inside revive does not
                // restore the spent count.
                SaveDataManager.getInstance().saveInt(KEY_SHUFFLE_HINT_AVAILABLE, getShuffleHintCount() - 1);

                ImageView shuffleButtonView = GamePlayUIHelper.getShuffleButtonView();
                if (shuffleButtonView != null) shuffleButtonView.setImageResource(updateShuffleHintView());

                GamePlayManager.getInstance().getCurrentGamePlayHandler().revive();
                AnalyticsManager.getInstance().logShuffleHintPressed();

                GoogleAchievementManager.getInstance().onShuffleHint();
            }
        }else{
            updateShuffleButtonAlpha();
            KaErrorLog.getSharedInstance().logError("ClickShuffleButtonError", DebugTool.getCallStackString(Thread.currentThread().getStackTrace()));
        }
    }

    public void onClickEventButton() {
        GamePlayHandler currentHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();

        // Opening the event page is left entirely to the current handler.
        currentHandler.showEventPagePopup();
    }

    public void onClickMoreGamesButton() {
        // MainActivity is passed as the SceneContainer that hosts the popup transition.
        showMoreGamesPopup(GamePlayManager.getInstance().getMainActivity());
    }

    public void onClickSettingsButton() {
        MainActivity activity = GamePlayManager.getInstance().getMainActivity();
        // Switching screens is handled by the activity; nothing here is reset first.
        activity.switchToSettingActivity();
    }
    public void onClickPlayButton(){
        MainActivity mainActivity = GamePlayManager.getInstance().getMainActivity();

        // The activity is passed so the handler can build the play popup on it.
        GamePlayManager.getInstance().getCurrentGamePlayHandler().showPlayPopup(mainActivity);


    }

    /**
     * The running hint animation is stopped before the interactability check, so a touch while
     * hints are blocked still cancels the current one. The touched view is passed on to
     * startRapidHintPlay.
     */
    public void onTouchHintButton(View hiddenButtonView){
        GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();
        if(!GamePlayManager.getInstance().getCurrentGamePlayHandler().isInteractable(CheckInteractType.Hint)) return;
        GamePlayManager.getInstance().getCurrentGamePlayHandler().startRapidHintPlay(hiddenButtonView);
    }

    /**
     * Same stop-then-check order as the touch handler, but it shows a single hint through
     * showHint.
     */
    public void onClickHintButton(){
        GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();
        if(!GamePlayManager.getInstance().getCurrentGamePlayHandler().isInteractable(CheckInteractType.Hint)) return;
        GamePlayManager.getInstance().getCurrentGamePlayHandler().showHint();
    }

    public void onClickNoAdsButton() {
        // Purchase handling belongs to the activity; this only forwards the tap.
        GamePlayManager.getInstance().getMainActivity().onClickNoAdsButton();
    }

    /**
     * Restore handling belongs to the activity; this only forwards the tap.
     */
    public void onClickRestoreButton() {
        GamePlayManager.getInstance().getMainActivity().onClickRestoreButton();
    }

    /**
     * Both Undo and AutoComplete must be interactable whichever action the button currently shows;
     * otherwise the tap only stops the hint animation. undoOrAutoComplete runs once before the
     * view is passed to startRapidUndo.
     */
    public void onClickUndoAutoCompleteButton(View hiddenButtonView){
        GamePlayManager.getInstance().getCurrentGamePlayHandler().stopAnimatorHint();
        GamePlayHandler currentHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();

        if( !currentHandler.isInteractable(CheckInteractType.Undo) ||
                !currentHandler.isInteractable(CheckInteractType.AutoComplete)) {
            return;
        }

        GamePlayManager.getInstance().getCurrentGamePlayHandler().undoOrAutoComplete();
        GamePlayManager.getInstance().getCurrentGamePlayHandler().startRapidUndo(hiddenButtonView);
    }

    /**
     * Returns all six regions to full alpha and enabled, clearing any dimming left from earlier
     * undo or shuffle states before images are reassigned.
     */
    private void resetButtonClickRegions() {
        MainActivity activity = GamePlayManager.getInstance().getMainActivity();

        activity.findViewById(R.id.buttonClickRegion1).setAlpha(1.f);
        activity.findViewById(R.id.buttonClickRegion2).setAlpha(1.f);
        activity.findViewById(R.id.buttonClickRegion3).setAlpha(1.f);
        activity.findViewById(R.id.buttonClickRegion4).setAlpha(1.f);
        activity.findViewById(R.id.buttonClickRegion5).setAlpha(1.f);
        activity.findViewById(R.id.buttonClickRegion6).setAlpha(1.f);

        activity.findViewById(R.id.buttonClickRegion1).setEnabled(true);
        activity.findViewById(R.id.buttonClickRegion2).setEnabled(true);
        activity.findViewById(R.id.buttonClickRegion3).setEnabled(true);
        activity.findViewById(R.id.buttonClickRegion4).setEnabled(true);
        activity.findViewById(R.id.buttonClickRegion5).setEnabled(true);
        activity.findViewById(R.id.buttonClickRegion6).setEnabled(true);
    }
}
