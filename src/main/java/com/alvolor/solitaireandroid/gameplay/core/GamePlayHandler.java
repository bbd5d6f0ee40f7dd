/*
 * Runs one game mode's solitaire session. It starts, replays and restores deals and picks where
 * each deal's seed comes from. It also handles touch, undo, hints and the scripted how-to-win
 * playback, and settles a win with experience, analytics and an optional interstitial. Subclasses
 * supply the rules (holding, moving, drawing, hints, win checks) through abstract and overridable
 * methods. This base class coordinates the GameTable that holds card state, the GameRecorder that
 * holds score, moves and timers, and the CardsUiController that owns the card views. Recorder
 * callbacks fan out to three listener vectors, and the table is mirrored into a per-mode temporary
 * save in UserDefaults so an interrupted game can resume. Three Android Handlers drive 15 ms
 * polling loops for press-and-hold undo, press-and-hold hint and how-to-win playback.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.behaviours.LevelInterstitialAdChecker;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.InterstitialManager;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.RewardedVideoManager;
import com.alvolor.solitaireandroid.effect.AutoHintEffect;
import com.alvolor.solitaireandroid.effect.FoundationEffect;
import com.alvolor.solitaireandroid.effect.GameFinishAnimator.GameFinishAnimator;
import com.alvolor.solitaireandroid.events.GamePlayLevelCompleteEvent;
import com.alvolor.solitaireandroid.events.GamePlayLoadHowToWinSuccess;
import com.alvolor.solitaireandroid.events.GamePlayLoadOldGameEvent;
import com.alvolor.solitaireandroid.events.GamePlayReleaseCardEvent;
import com.alvolor.solitaireandroid.events.GamePlayStartHowToWin;
import com.alvolor.solitaireandroid.events.GamePlayStartNewGameEvent;
import com.alvolor.solitaireandroid.events.GamePlayStopHowToWin;
import com.alvolor.solitaireandroid.events.GamePlayWinEvent;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.HowToWinEnum;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.gameplay.states.GameStateMachine;
import com.alvolor.solitaireandroid.general.OnIntValueChangeListener;
import com.alvolor.solitaireandroid.general.SceneContainer;
import com.alvolor.solitaireandroid.helpers.FPSManager;
import com.alvolor.solitaireandroid.helpers.RuntimeMemoryHelper;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.GoogleAchievementManager;
import com.alvolor.solitaireandroid.system.HowToWinStepManager;
import com.alvolor.solitaireandroid.system.KaService.KaLeaderboard.KaLeaderboardManager;
import com.alvolor.solitaireandroid.system.LoginRewardManager;
import com.alvolor.solitaireandroid.system.PreMadeManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.SpecialEventManager;
import com.alvolor.solitaireandroid.system.TimeManager;
import com.alvolor.solitaireandroid.system.TipsManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.WinningSeed.WinningSeedManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.graph.HintGraph;
import com.alvolor.solitaireandroid.system.membership.MembershipManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.fragment.AutoCompletePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.DailyChallengeFragment;
import com.alvolor.solitaireandroid.ui.fragment.EventPage.EventPageFragment;
import com.alvolor.solitaireandroid.ui.fragment.EventTutorialPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.GameTipFragment;
import com.alvolor.solitaireandroid.ui.fragment.HowToPlayPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.LevelCompleteFragment;
import com.alvolor.solitaireandroid.ui.fragment.LosePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.MembershipPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.PlayMenuPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.RateMeFragment;
import com.alvolor.solitaireandroid.ui.fragment.RevivePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.RewardPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.ShufflePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.ThankYouFragment;
import com.alvolor.solitaireandroid.ui.fragment.TryNowSeedPopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.TutorialFragment;
import com.alvolor.solitaireandroid.ui.fragment.UpdateNamePopupFragment;
import com.alvolor.solitaireandroid.ui.fragment.WelcomePopupFragment;
import com.alvolor.solitaireandroid.winningDeck.WinningDeckRecord;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Listens on three channels. It receives dispatcher events in onEvent, adds itself to its own
 * time-elapse list for auto hints, and relays step, undo and hint events to its own game
 * listeners.
 */
public abstract class GamePlayHandler implements EventListener, GameTimeElapseListener, GameEventListener {
    /**
     * Fixed at construction; every save key below is built from its name, so each mode keeps
     * separate saves and tutorial flags.
     */
    private GamePlayMode mode;

    private boolean initialized;
    /**
     * Static, so the event-tutorial check runs at most once per process across every handler
     * instance and mode.
     */
    private static boolean eventTutorialChecked;

    protected GameTable gameTable;
    protected GameRecorder gameRecorder;
    protected CardsUiController cardsUiController;
    protected DebugButtonController debugButtonController;

    /**
     * Holds the seed type that was current before newGame or initHowToWin replaced it, so
     * distributeCards can switch back after a Replay deal.
     */
    private SeedType previousSeedType = SeedType.None;
    /**
     * Changed as a side effect by getSeed and distributeCards. It is stored as an ordinal in the
     * temporary save.
     */
    protected SeedType seedType = SeedType.None;

    /**
     * Starts at -1 and changes only through setCheatedDeckNumber.
     */
    protected int cheatedDeckNumber = -1;

    /**
     * Raw Vectors; each notify method casts its vector to the matching listener type while
     * iterating.
     */
    private Vector gameEventListeners = new Vector();
    private Vector gameRecordListeners = new Vector();
    private Vector gameTimeElapseListeners = new Vector();

    /**
     * Non-null only while a finish animation is pending. Both end and cancel callbacks clear it,
     * and endFinishAnimation uses it to tell whether there is anything to end.
     */
    private AnimatorSet finishAnimatorSet;
    /**
     * Makes sure GamePlayWinEvent is dispatched once per deal; resetGameStartState clears it for
     * the next deal.
     */
    protected boolean hasClaimedGameWon;
    /**
     * Whole days since the epoch of the last win, loaded in init and rewritten on every win.
     */
    private long lastWinDay;

    protected boolean isAutoCompleting = false;
    /**
     * Both flags are computed once in init from FeatureAvailabilityHelper and are not refreshed
     * afterwards.
     */
    protected boolean isAnimationDisabled = false;
    protected boolean isAdsDisabled = false;

    /**
     * Set by calculateWinExp on each win and read through the getters, so they describe only the
     * most recent win.
     */
    private boolean expByTodayFirst;
    private boolean expByDailyChallenge;
    private boolean expByMembershipBonus;
    private boolean adViewed;

    /**
     * Set by onPause and cleared by onResume; while true, onRealTimeElapse shows no auto hint.
     */
    private boolean isPaused;
    private GameCompleteType gameCompleteType = GameCompleteType.Manual;

    protected HintGraph hintGraph = new HintGraph();
    /**
     * -1 means no sample. A sample is taken at each deal start, averaged with the end-of-game
     * sample in logGameCompleteAnalytics, and then reset to -1.
     */
    private int memoryAtGameStartMB = -1;

    /**
     * Only stores the mode. Table, recorder and listeners are set up later by init.
     */
    public GamePlayHandler(GamePlayMode mode) {
        this.mode = mode;
    }

    /**
     * The recorder may not exist yet if config arrives before init, hence the null check.
     */
    public void onConfigUpdated() {
        if (gameRecorder != null) {
            gameRecorder.updateConfig();
        }
    }

    public abstract String getReviveEnableKey();

    public GameRecorder getRecorder() {
        return gameRecorder;
    }

    protected MainActivity getMainActivity() {
        return GamePlayManager.getInstance().getMainActivity();
    }

    public GamePlayMode getMode() {
        return mode;
    }

    /**
     * Clearing the button makes a tick that still runs stop itself at the null check; removing
     * callbacks drops any queued tick.
     */
    private void stopRapidUndo() {
        undoButton = null;
        undoHandler.removeCallbacks(undoRunnable);
    }

    /**
     * Integer division turns the current time into a day count. A win on day 19500 after a
     * previous win on day 19499 returns true, and a second win that day returns false. The new day
     * is saved either way.
     */
    private boolean updateLastWinDay() {
        long dayNow = System.currentTimeMillis()/TimeManager.MILLSECOND_PRE_DAY;
        boolean result = dayNow != lastWinDay;
        lastWinDay = dayNow;

        SaveDataManager.getInstance().saveLong(getLastWinDateString(), lastWinDay);
        return result;
    }

    /**
     * Only turns the flag off. hasTemporarySave and hasSave then report no save, and the stored
     * table data is simply not loaded.
     */
    private void clearTemporarySave() {
        Log.d("TempSave", "clear " + getTempSaveKey());
        UserDefaults.putBoolean(getTempSaveKey(), false);
        UserDefaults.synchronize();
    }

    /**
     * A non-null deck is a premade deal, and the table's seed becomes the premade index rather
     * than a numeric seed. A null deck falls back to generating from the seed and marks the deal
     * as WinningDeck.
     */
    private void generateGameFromDeck(Vector cards, long seed) {
        if (cards != null) {

            gameTable.generateNewGame(cards);

            Log.d("DistributeCards", "PreMade: " +
                    PreMadeManager.getInstance().getDeckId(PreMadeManager.getInstance().getCurrentDeck(getMode())));
            gameTable.setCurrentSeed(PreMadeManager.getInstance().getCurrentIndex(getMode()));
            
        } else {
            gameTable.generateNewGame(seed);
            seedType = SeedType.WinningDeck;
            gameTable.setCurrentSeed(seed);
        }
    }

    protected abstract List<GameFinishAnimator.GameFinishAnimatorType> getGameFinishAnimatorList();

    /**
     * On the first play of a daily challenge, dailyChallengeExp replaces expPreWin.
     * calculateWinExp detects this only by comparing the result against expPreWin, so equal config
     * values leave expByDailyChallenge false.
     */
    private int getExpPreWin() {
        if (DailyChallengeManager.getInstance().isDuringDailyChallenge() && DailyChallengeManager.getInstance().isFirstPlay()) {
            return ConfigManager.getInstance().getIntConfig("GameConfig", "dailyChallengeExp", "value");
        }

        return ConfigManager.getInstance().getIntConfig("GameConfig", "expPreWin", "value");
    }

    /**
     * Returns the configured bonus only for the first win of a day, otherwise 0.
     */
    private int getDailyFirstWinExp(boolean isFirstWinInDay) {
        if (isFirstWinInDay) {
            return ConfigManager.getInstance().getIntConfig("GameConfig", "dailyFirstWinExp", "value");
        }

        return 0;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onDestroy() {

    }

    private String getTempSaveKey() {
        return getTempSaveKeyForMode(mode);
    }

    /**
     * Static so hasSave can check a mode without an instance; for example the Klondike mode gives
     * "Klondike_hasTempSave".
     */
    private static String getTempSaveKeyForMode(GamePlayMode mode) {
        return mode.name() + "_hasTempSave";
    }

    public static boolean hasSave(GamePlayMode mode) {
        return UserDefaults.getBoolean(getTempSaveKeyForMode(mode));
    }

    public abstract void newGameTable();
    protected abstract void newGameRecorder();

    /**
     * The recorder null check allows a pause before init. Both the game timer and the auto-hint
     * timer stop.
     */
    public void onPause() {
        isPaused = true;
        if (gameRecorder != null) {
            gameRecorder.timerPause();
            gameRecorder.stopAutoHintTimer();
        }
    }

    /**
     * Refreshes button layout, the debug menu and card faces, which settings may have changed
     * while paused. It announces how-to-win availability again when steps exist for the current
     * seed.
     */
    public void onResume() {
        isPaused = false;
        GamePlayManager.getInstance().getGamePlayUiController().updateButtonImageByHandedness();

        debugButtonController.setupDebugMenu();
        cardsUiController.updateAllCardsImageDrawable();

        if (HowToWinStepManager.getInstance().checkJsonStep(
                String.valueOf(getGameTable().getCurrentSeed()), getMode()) != null) {
            EagerEventDispatcher.dispatch(new GamePlayLoadHowToWinSuccess());
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The flag is set first. The last win day is loaded before any win can be scored, and the
     * table and recorder are created before registerGameRecorderListeners, which needs the
     * recorder.
     */
    public void init() {
        initialized = true;
        FoundationEffect.init();

        lastWinDay = SaveDataManager.getInstance().loadLong(getLastWinDateString(), 0);
        isAnimationDisabled = !FeatureAvailabilityHelper.shouldAnimate();
        isAdsDisabled = !FeatureAvailabilityHelper.shouldShowAds();

        newGameTable();
        newGameRecorder();

        registerGameRecorderListeners();
    }

    /**
     * Cards are created, covered and parked at their start position before hint and indicator
     * cells are added, so no face or position shows until a deal is distributed.
     */
    public void initUi() {
        GamePlayUiController gamePlayUiController = GamePlayManager.getInstance().getGamePlayUiController();
        gamePlayUiController.initViews();
        gamePlayUiController.updateGameUiButton();
        gamePlayUiController.updateButtonImageByHandedness();

        cardsUiController.initLayout();
        cardsUiController.setupDistribute();
        cardsUiController.createCardCells();
        cardsUiController.coverAllCardImage();
        cardsUiController.moveAllCardsToStartPosition();
        cardsUiController.createHintCells();
        cardsUiController.createIndicatorCells();
        cardsUiController.updateIndicatorCells();
    }

    /**
     * There are three outcomes: an existing deal only refreshes its layout, a saved game is
     * restored, or a fresh deal starts. When a first-time popup is shown instead, its close event
     * calls initGame again from onEvent, so the popups run one per call until none applies.
     */
    public void initGame() {
        if (gameTable.isHasGame()) {
            cardsUiController.resetDistribute();
            GamePlayManager.getInstance().getGamePlayUiController().updateGameUi();
        } else if (!showFirstTimePopupIfNeeded()) {
            if (hasTemporarySave()) {
                newGame(SeedType.TemporarySave);

                GamePlayManager.getInstance().getGamePlayUiController().updateGameUi();
            } else {
                newGame();
            }
        }
    }

    /**
     * Defaults to false when the key was never written.
     */
    private boolean hasTemporarySave() {
        Log.d("TempSave", "has " + getTempSaveKey());
        return UserDefaults.getBoolean(getTempSaveKey(), false);
    }

    /**
     * Checks popups in priority order and shows at most one per call. Each branch registers a
     * unique listener for its close event and clears the first-time-play flag. Because of that,
     * the game-tip branch, which needs first-time play, can only win on a call where no earlier
     * popup was shown this session. The event tutorial reuses the welcome popup's close event.
     */
    private boolean showFirstTimePopupIfNeeded() {
        SaveDataManager saveDataManager = SaveDataManager.getInstance();
        if (LoginRewardManager.getInstance().getAllLoginReward()) {
            EagerEventDispatcher.addUniqueListener(R.string.event_pre_register_welcome_popup_closed, this);
            showWelcomePopup();

            GamePlayManager.getInstance().setFirstTimePlay(false);
            return true;
        } else if (!saveDataManager.loadBoolean(getHasShowTutorialKey(), false)) {
            EagerEventDispatcher.addUniqueListener(R.string.event_tutorial_popup_closed, this);
            showTutorialPopup();

            GamePlayManager.getInstance().setFirstTimePlay(false);
            return true;
        } else if (shouldShowEventTutorial()) {
            EagerEventDispatcher.addUniqueListener(R.string.event_pre_register_welcome_popup_closed, this);
            showEventTutorial();

            GamePlayManager.getInstance().setFirstTimePlay(false);
            return true;
        } else if (GamePlayManager.getIsShowingChangingNamePopup()) {
            EagerEventDispatcher.addUniqueListener(R.string.event_update_name_popup_closed, this);
            showUpdateNamePopup();

            GamePlayManager.getInstance().setFirstTimePlay(false);
            return true;
        } else if (TipsManager.getInstance().isShow() && GamePlayManager.getInstance().isFirstTimePlay()) {
            EagerEventDispatcher.addUniqueListener(R.string.event_tip_popup_closed, this);
            showGameTip();

            GamePlayManager.getInstance().setFirstTimePlay(false);
            return true;
        }
        return false;
    }

    /**
     * The static flag is set before any other check, so even an early false here means the event
     * tutorial is never offered again in this process. Only the first active event is considered.
     * It returns true unless eventShowTutorialOnce is 1 and the tutorial was already shown; for
     * example, config 1 with the flag saved returns false.
     */
    private boolean shouldShowEventTutorial() {
        if (eventTutorialChecked) {
            return false;
        } else {
            eventTutorialChecked = true;
        }

        if (!SpecialEventManager.getInstance().hasActiveEvent()) {
            return false;
        }

        if (!SpecialEventManager.getInstance().checkRewardAssets()) {
            return false;
        }

        Vector<Integer> list = SpecialEventManager.getInstance().getActiveEventList();
        int eventId = list.get(0);
        boolean hasShown = SaveDataManager.getInstance().loadBoolean("hasShownEventTutorial" + eventId, false);
        boolean showEventTutorialConfig =
                (ConfigManager.getInstance().getIntConfig("GameConfig", "eventShowTutorialOnce", "value") == 1);
        if (!showEventTutorialConfig || !hasShown) {
            return true;
        }
        return false;
    }

    /**
     * The analytics start entry is logged only the first time this event's tutorial appears. The
     * shown flag is then saved and the popup opens every time this runs.
     */
    private void showEventTutorial() {
        // only consider one event for now
        Vector<Integer> list = SpecialEventManager.getInstance().getActiveEventList();
        if (list.size() == 0) return;
        int id = list.get(0);

        boolean hasShown = SaveDataManager.getInstance().loadBoolean("hasShownEventTutorial" + id, false);
        if (!hasShown){
            final String eventName = SpecialEventManager.getInstance().getActiveEventName();
            // An empty event name skips the analytics entry but not the popup.
            if (eventName.length() > 0) {
                int eventId = 0;
                String eventType = "Start";
                String msg = "start";
                int missionId = 0;

                AnalyticsManager.getInstance().logSpecialEvent(eventName, eventType, msg, eventId, missionId, 0);
            }
        }

        SaveDataManager.getInstance().saveBoolean("hasShownEventTutorial" + id, true);

        SolitaireBaseFragment fragment = new EventTutorialPopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, fragment, true, true);
    }

    public String getHasShowTutorialKey() {
        return mode.name() + "_hasShownTutorial";
    }

    /**
     * The first step plays 3000 ms after the deal; a null step list schedules nothing.
     */
    private void startHowToWinPlayback() {
        howToWinSteps = HowToWinStepManager.getInstance().getCurrentJsonStepList();
        if (howToWinSteps != null) {
            howToWinHandler.postDelayed(howToWinRunnable, 3000);
        }
    }

    /**
     * The seed type comes back as an index into SeedType.values(), so the enum's constant order
     * must match what was saved. The save flag is cleared after loading; a later temporarySave
     * sets it again.
     */
    private void restoreTemporarySave() {
        Log.d("TempSave", "load " + getTempSaveKey());
        gameTable.temporaryLoad();
        gameRecorder.temporaryLoad();

        int loadedSeedType = UserDefaults.getInt(getSeedTypeSaveKey(), 0);
        SeedType[] types = SeedType.values();
        this.seedType = types[loadedSeedType];
        GamePlayManager.getInstance().getGamePlayUiController().updateGameUi();

        UserDefaults.putBoolean(getTempSaveKey(), false);
        UserDefaults.synchronize();

        // The lookup uses the restored table's seed, so the how-to-win button reflects the resumed
        // deal; otherwise the leaderboard image is reset.
        if (HowToWinStepManager.getInstance().checkJsonStep(
                String.valueOf(gameTable.getCurrentSeed()), getMode()) != null) {
            EagerEventDispatcher.dispatch(new GamePlayLoadHowToWinSuccess());
        } else {
            getMainActivity().resetLeaderboardImage();
        }
    }

    /**
     * Uses toString with no separator, so with the default enum toString Klondike gives
     * "KlondikeseedTypeSave".
     */
    private String getSeedTypeSaveKey() {
        return mode.toString() + "seedTypeSave";
    }

    /**
     * The recorder holds one listener per value. These adapters forward each change to the
     * vectors, so any number of subscribers can register through the add methods.
     */
    private void registerGameRecorderListeners() {
        gameRecorder.setOnScoreChangeListener(new OnIntValueChangeListener() {
            @Override
            public void OnValueChange(int value) {
                notifyScoreChange(value);
            }
        });
        gameRecorder.setOnMoveChangeListener(new OnIntValueChangeListener() {
            @Override
            public void OnValueChange(int value) {
                notifyMoveChange(value);
            }
        });
        gameRecorder.setOnUndoChangeListener(new OnIntValueChangeListener() {
            @Override
            public void OnValueChange(int value) {
                notifyUndoChange(value);
            }
        });
        gameRecorder.setOnTimeElapseListeners(new GameTimeElapseListener() {
            @Override
            public void onRealTimeElapse(long time, long realTime) {
                notifyRealTimeElapse(time, realTime);
            }

            @Override
            public void onTimeElapse(long time, long realTime) {
                notifyTimeElapse(time, realTime);
            }
        });
    }

    /**
     * Adding itself to its own time-elapse list is what routes recorder ticks into
     * onRealTimeElapse for auto hints.
     */
    protected void registerListeners() {
        addGameTimeElapseListener(this);
        EagerEventDispatcher.addListener(R.string.event_game_button_clicked, this);
    }

    protected void unregisterListeners() {
        removeGameTimeElapseListener(this);
        EagerEventDispatcher.removeListener(R.string.event_game_button_clicked, this);
    }

    /**
     * Any SolitaireBaseFragment attached to the activity counts, including full-screen pages, so
     * auto hints wait until all are gone.
     */
    private boolean isNoPopupShowing() {
        for(Fragment fragment : getMainActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SolitaireBaseFragment) {
                return false;
            }
        }

        return true;
    }

    /**
     * Must pair with deactivate. registerListeners has no duplicate check, so a second activate
     * adds this handler to the time list twice.
     */
    public void activate() {
        registerListeners();
        gameRecorder.activate();
    }

    /**
     * Saves first, while table and recorder are still live. Ending the finish animation fires its
     * end callback, so a pending win still goes through the interstitial or winGame.
     */
    public void deactivate() {
        temporarySave();

        unregisterListeners();
        gameRecorder.deactivate();
        endFinishAnimation();
    }

    /**
     * Each popup-closed case removes its listener before calling initGame, because initGame may
     * register the same or another close listener for the next popup, and removing afterwards
     * would drop it.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        switch (event.getId()) {
            case R.string.event_game_button_clicked:
                AutoHintEffect.stopEffect();
                break;
            case R.string.event_pre_register_welcome_popup_closed:
                EagerEventDispatcher.removeListener(R.string.event_pre_register_welcome_popup_closed, this);
                initGame();
                break;
            case R.string.event_tip_popup_closed:
                EagerEventDispatcher.removeListener(R.string.event_tip_popup_closed, this);
                TipsManager.getInstance().setShow(false);
                initGame();
                break;
            case R.string.event_tutorial_popup_closed:
                EagerEventDispatcher.removeListener(R.string.event_tutorial_popup_closed, this);
                initGame();
                break;
            case R.string.event_update_name_popup_closed:
                EagerEventDispatcher.removeListener(R.string.event_update_name_popup_closed, this);
                initGame();
                break;
            default:
                break;
        }
    }

    /* Virtual Methods*/
    protected void drawCard() {
        drawCard(0);
    }

    protected abstract void drawCard(int doStepCount);

    protected abstract void moveCard(Card card, SlotType slotType, int pileIndex);

    /**
     * Default rules allow nothing. With them, touches never pick up cards and tryMoveCard always
     * fails, so subclasses override both.
     */
    public boolean isCardHoldable(Card card) {
        return false;
    }

    public boolean isCardMovable(Card card, SlotType slotType, int index){
        return false;
    }

    /**
     * Shorten state lives in cardsUiController per tableau index; switchPileLength toggles between
     * this and resetPileLength.
     */
    protected void shortenPileLength(int index) {
        cardsUiController.setCardPileShorten(index, true);
    }

    protected void changePileLength(CardPile cardPile) {
    }

    protected void checkAllPilesShortenLength() {
    }

    protected void resetPileLength(int index) {
        cardsUiController.setCardPileShorten(index, false);
    }

    protected void switchPileLength(int index) {
        if (cardsUiController.isCardPileShorten(index)) {
            resetPileLength(index);
        } else {
            shortenPileLength(index);
        }
    }

    public abstract boolean canAutoComplete();

    public abstract void checkAndUpdateAutoComplete();

    public void autoCompleteNextMove() {
    }

    public void undoOrAutoComplete() {
    }

    public abstract List<Step> getHintSteps();

    public abstract List<Step> getBadHintSteps();

    protected abstract void showAutoHint();

    protected abstract int getNumberOfPreMadeGames();

    public abstract boolean hasGameWon();

    public abstract int getAvailableMoveCount();

    public abstract int getRemainderMoveCount();

    public abstract boolean canWin();

    /* Public Methods*/
    public List<Step> getGraphHints() {
        // Hints come from the graph built by startGraphSearch, which runs for Klondike after each
        // deal and after most steps.
        return this.hintGraph.getGraphHints(this.gameTable);
    }
    public void startGraphSearch() {
        this.hintGraph.startSearch(this.gameTable);
    }
    public void clearGraph() {
        this.hintGraph.clearGraph();
    }

    public void addGameEventListener(GameEventListener listener) {
        gameEventListeners.add(listener);
    }

    public void removeGameEventListener(GameEventListener listener) {
        gameEventListeners.remove(listener);
    }

    public void addGameRecordListener(GameRecordListener listener) {
        gameRecordListeners.add(listener);
    }

    public void removeGameRecordListener(GameRecordListener listener) {
        gameRecordListeners.remove(listener);
    }

    public void addGameTimeElapseListener(GameTimeElapseListener listener) {
        gameTimeElapseListeners.add(listener);
    }

    public void removeGameTimeElapseListener(GameTimeElapseListener listener) {
        gameTimeElapseListeners.remove(listener);
    }

    public long getCurrentSeed() {
        return gameTable.getCurrentSeed();
    }

    /**
     * Chooses the seed and may rewrite seedType as a side effect. A VerifyError while loading
     * WinningSeedManager falls back to a random nanoTime seed and marks the leaderboard illegal.
     * Outside TestWinning, Replay and DailyChallenge, enabled features can override the type: a
     * final-score seed if one remains (-1 means none), otherwise optionally random, then a test
     * seed. Test seeds keep the current seedType.
     */
    protected Long getSeed() {
        WinningSeedManager winSeedManager;
        try {
            winSeedManager = WinningSeedManager.getInstance();
            KaLeaderboardManager.getInstance().setIllegalLeaderboard(false);
        } catch (VerifyError e) {
            KaLeaderboardManager.getInstance().setIllegalLeaderboard(true);
            seedType = SeedType.Random;
            FirebaseCrashlytics.getInstance().recordException(e);
            return System.nanoTime();
        }

        GamePlayManager gpm = GamePlayManager.getInstance();
        if (seedType != SeedType.TestWinning &&
                seedType != SeedType.Replay &&
                seedType != SeedType.DailyChallenge) {
            if(FeatureManager.getInstance().isFeatureEnabled("useFinalScore")) {
                long seed = winSeedManager.getNextFinalScoreSeed();
                if (seed != -1) {
                    seedType = SeedType.WinningDeck;
                    return seed;
                } else if(FeatureManager.getInstance().isFeatureEnabled("useRandomAfterFinalScoreSeed")) {
                    seedType = SeedType.Random;
                    return System.nanoTime();
                }
            }
            if (FeatureManager.getInstance().isFeatureEnabled("testAbandonRate")) {
                long seed = winSeedManager.getNextTestSeed();
                if (seed != -1) {
                    return seed;
                }
            }
        }

        long seed;

        // WinningDeck and PreMade draw a winning seed within the manager's bounds and drop to
        // Random when none is found (-1). PreMade decks are built from their deck later, so this
        // seed only matters if that falls through. Replay reuses the table's current seed.
        switch (seedType) {
            case WinningDeck:
            case PreMade: {
                seed = winSeedManager.getFinalWinningSeed(
                        gpm.getWinningLowerBound(),
                        gpm.getWinningUpperBound());
                if (seed == -1) {
                    seedType = SeedType.Random;
                    seed = System.nanoTime();
                }
                break;
            }
            case Tutorial:
                seed = winSeedManager.getTutorialSeed();
                winSeedManager.recordPlayedTutorialSeed(seed);
                break;
            case Cheat:
                seed = 0;
                break;
            case Replay:
                seed = getCurrentSeed();
                break;
            case TestWinning:
                seed = WinningDeckRecord.getNextSeed();
                break;
            case DailyChallenge:
                seed = DailyChallengeManager.getInstance().getChallengeSeed();
                break;
            default:
                seed = System.nanoTime();
                break;
        }

        return seed;
    }

    /**
     * Turnover and Recycle steps are excluded from raising card views before undo; every other
     * action raises the moved cards.
     */
    private boolean shouldMoveCardsOnUndo(Step step) {
        Step.Action action = step.getAction();
        switch (action) {
            case Turnover:
            case Recycle:
                return false;
            default:
                break;
        }
        return true;
    }
    // might return the drawn card.
    protected List<Integer> getDoneStepMovedCardIds(Step doneStep) {
        // No step gives an empty list. Any exception, such as an index outside the waste, is
        // logged with the table dump and also yields an empty list.
        if (doneStep == null) {
            return new Vector<>();
        } else {
            Step.Action action = doneStep.getAction();
            try {
                switch (action) {
                    case Move:
                        MoveStep move = (MoveStep)doneStep;
                        return gameTable.getTrailingCardIdListInclusive(move.getCardId());
                    case Draw:
                        CardPile waste = gameTable.getPile(SlotType.Waste);

                        DrawStep drawStep = (DrawStep)doneStep;
                        int step = drawStep.getDrawCardCount();
                        // The drawn cards are the top getDrawCardCount of the waste. With 10 waste
                        // cards and 3 drawn, the first drawn card is at index 7, and the list
                        // holds it plus the cards above it.
                        int cardId = waste.get(waste.size() - step).getCardId();

                        return gameTable.getTrailingCardIdListInclusive(cardId);
                    default:
                        break;
                }
            } catch (Exception e) {
                KaErrorLog.getSharedInstance().logError("GamePlayHandler getDoneStepMovedCardIds, " + e,
                        "Table \n" + gameTable.toLog() + "\n");

            }

        }

        return new Vector<>();
    }

    public CardsUiController getCardsUiController() {
        return this.cardsUiController;
    }

    public GameTable getGameTable() {
        return this.gameTable;
    }

    public DebugButtonController getDebugButtonController(){
        return debugButtonController;
    }

    /**
     * Targets the last empty tableau, because the loop overwrites the index, and index 0 when none
     * is empty. The candidate is a random pick among the first holdable card of each non-empty
     * pile, so at least one holdable card must exist for nextInt. A failed move draws a card
     * instead.
     */
    public void occupyNullPile() {
        List<Card> holdableCards = new Vector<>();
        List<CardPile> tableaus = gameTable.getPiles(SlotType.Tableau);
        int nullTableauIndex = 0;
        for (int i = 0; i < tableaus.size(); i++) {
            if (tableaus.get(i).size() == 0) {
                nullTableauIndex = i;
            } else {
                // only the first holdable card of each pile is a candidate
                for (Card card: tableaus.get(i)) {
                    if (isCardHoldable(card)) {
                        holdableCards.add(card);
                        break;
                    }
                }
            }
        }
        Random rand = new Random();
        Card moveCard =  holdableCards.get(rand.nextInt(holdableCards.size()));
        boolean success = tryMoveCard(moveCard, SlotType.Tableau, nullTableauIndex);
        if (!success)
            drawCard();
    }

    protected void distributeCards() {
        // getSeed runs first because it may change seedType, which decides the branches below.
        long newSeed = getSeed();

        Log.d("TraceDeckType", "newSeed" + newSeed + " | seedType: " + seedType.name());

        // A Replay deal switches back to the type in use before the replay. A premade replay
        // re-deals the current deck, while a new premade game advances to the next deck. Only new
        // games reset the previous-game analytics.
        if (seedType == SeedType.Replay) {
            seedType = previousSeedType;
            Log.d("TraceDeckType", "Replay seedType: " + seedType.name());

            if (seedType != SeedType.PreMade) {
                gameTable.generateNewGame(newSeed);
            } else {
                generateGameFromDeck(PreMadeManager.getInstance().getCurrentDeck(getMode()), newSeed);
            }
        } else {
            AnalyticsManager.getInstance().resetPreviousGame();
            Log.d("TraceDeckType", "NewGame seedType: " + seedType.name());

            if (seedType != SeedType.PreMade) {
                gameTable.generateNewGame(newSeed);
            } else {
                generateGameFromDeck(PreMadeManager.getInstance().getNextDeck(getMode()), newSeed);
            }
        }

        // Fetched for the table's own seed, which for a premade deck is its index, the id that
        // checkJsonStep later looks up.
        HowToWinStepManager.getInstance().onStartDownloadSeedStep(String.valueOf(gameTable.getCurrentSeed()), getMode(),
                GamePlayManager.getInstance().getMainActivity());

        // Only Klondike builds a hint graph; other modes never start a search here.
        if (this.getMode() == GamePlayMode.Klondike) {
            startGraphSearch();
        }
    }

    /**
     * Pops steps from the current handler's recorder and keeps going while the popped step is
     * flagged isUndoNextStep, so bundled steps undo together. Moved cards are raised to the front
     * before the table changes so they animate above the others. Piles, the save and card
     * positions are refreshed once, after the loop.
     */
    public void undo() {
        AnalyticsManager.getInstance().logUndoPressed();
        cardsUiController.stopEffectsInstantlyOnButtonClicked();
        GameRecorder recorder = GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder();

        Step step;

        do{
            step = recorder.getLastStep();

            if (step != null) {
                if(shouldMoveCardsOnUndo(step)){
                    List<Integer> ids = getDoneStepMovedCardIds(step);
                    cardsUiController.moveCardsToFrontWithCardIds(ids);
                }
                gameTable.undo(step);
                onUndo();
            } else {
                // no more undo
                stopRapidUndo();
            }
        } while (step != null && step.isUndoNextStep());

        checkAllPilesShortenLength();
        temporarySave();
        cardsUiController.animatorAllCards(false);
    }

    /**
     * Writes only when a deal exists and the state machine allows TempSave. Table, recorder and
     * seed type go first and the has-save flag last, so the flag is set only after the rest is
     * written. synchronize persists the batch.
     */
    public void temporarySave() {
        if (gameTable.isHasGame() && GameStateMachine.getInstance().canDoThis(CheckInteractType.TempSave)) {
            Log.d("TempSave", "save " + getTempSaveKey());
            gameTable.temporarySave();
            gameRecorder.temporarySave();
            UserDefaults.putInt(getSeedTypeSaveKey(), seedType.ordinal());
            UserDefaults.putBoolean(getTempSaveKey(), true);
            UserDefaults.synchronize();
        }
    }

    /**
     * Resuming goes through startGame's TemporarySave path, which clears the flag while loading,
     * so temporarySave runs again to restore it. With no save, a level-complete event is
     * dispatched instead.
     */
    public void returnGame() {
        if (hasSave(mode)) {
            EagerEventDispatcher.dispatch(new GamePlayLoadOldGameEvent());
            seedType = SeedType.TemporarySave;
            startGame();
            temporarySave();
        } else {
            EagerEventDispatcher.dispatch(new GamePlayLevelCompleteEvent());
        }
    }

    /**
     * The animator set is always built, with an empty type list when animation is off, so the end
     * callback stays the single path to the win. With isAnimationDisabled the set is ended at
     * once, which delivers onAnimationEnd straight away.
     */
    public void playFinishAnimation() {
        boolean animated = SettingManager.getInstance().getAnimationToggle() && !isAnimationDisabled;

        List<GameFinishAnimator.GameFinishAnimatorType> gameFinishAnimatorTypes;
        if (animated) {
            gameFinishAnimatorTypes = getGameFinishAnimatorList();
        } else {
            gameFinishAnimatorTypes = new Vector<>();
        }

        finishAnimatorSet = GameFinishAnimator.createGameFinishAnimatorSet(
                cardsUiController.getCardImageViews(), gameFinishAnimatorTypes);
        finishAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd (Animator animation) {
                finishAnimatorSet = null;

                // Ads off or none ready goes straight to the win. With levelInterstitialAds off,
                // every available ad is shown. With it on, the checker decides and is told when an
                // ad is shown. The interstitial calls callWinGame once it is done.
                if (!isAdsDisabled &&
                    InterstitialManager.sharedInstance().isAdAvailable() ) {
                    if (!FeatureManager.getInstance().isFeatureEnabled("levelInterstitialAds")) {
                        showGameEndInterstitial();
                    } else if (LevelInterstitialAdChecker.getInstance().shouldShowAd()) {
                        showGameEndInterstitial();
                        LevelInterstitialAdChecker.getInstance().onShowInterstitialAd();
                    } else {
                        callWinGame();
                    }
                } else {
                    callWinGame();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancellation also clears the reference and then goes to either an interstitial
                // or callWinGame.
                finishAnimatorSet = null;

                if (!isAdsDisabled &&
                    LevelInterstitialAdChecker.getInstance().shouldShowAd() ) {
                    if (!FeatureManager.getInstance().isFeatureEnabled("levelInterstitialAds")) {
                        showGameEndInterstitial();
                    } else if (LevelInterstitialAdChecker.getInstance().shouldShowAd()) {
                        showGameEndInterstitial();
                        LevelInterstitialAdChecker.getInstance().onShowInterstitialAd();
                    } else {
                        callWinGame();
                    }
                } else {
                    callWinGame();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (isAnimationDisabled) {
            finishAnimatorSet.end();
        } else {
            finishAnimatorSet.start();
        }
    }

    /**
     * Collects every tableau, foundation and waste pile whose link distance is non-negative, since
     * a negative distance means out of reach. It tries them nearest first and stops at the first
     * legal move. For example, foundation 0 at 12 is tried before tableau 2 at 30. If no move
     * succeeds, every card animates back to its place.
     */
    protected void detectCloseToAnySlotsAndHandle(Card card) {
        Vector<Pair<SlotInfo, Float>> distances = new Vector<>();
        for (CardPile tableau: gameTable.getPiles(SlotType.Tableau)) {
            float distance = cardsUiController.getDistanceCardToLink(tableau, card);
            if (distance >= 0) {
                SlotInfo info = gameTable.getPileSlotInfo(tableau);
                distances.add(new Pair<>(info, distance));
            }
        }

        for (CardPile foundation: gameTable.getPiles(SlotType.Foundation)) {
            float distance = cardsUiController.getDistanceCardToLink(foundation, card);
            if (distance >= 0) {
                SlotInfo info = gameTable.getPileSlotInfo(foundation);
                distances.add(new Pair<>(info, distance));
            }
        }

        for (CardPile waste: gameTable.getPiles(SlotType.Waste)) {
            float distance = cardsUiController.getDistanceCardToLink(waste, card);
            if (distance >= 0) {
                SlotInfo info = gameTable.getPileSlotInfo(waste);
                distances.add(new Pair<>(info, distance));
            }
        }

        // Float.compare sorts by ascending distance; equal distances keep insertion order because
        // the sort is stable.
        Collections.sort(distances, (CardPile1, CardPile2) -> Float.compare(CardPile1.second, CardPile2.second));
        for (Pair<SlotInfo, Float> info: distances) {
            SlotInfo slot = info.first;
            boolean success = tryMoveCard(card, slot.getSlotType(), slot.getPileIndex());
            if (success) {
                return;
            }
        }

        cardsUiController.animatorAllCards(true);
    }

    /**
     * Empty hook used when a tap-to-move release is detected; subclasses provide the target
     * search.
     */
    protected void tryMoveToAnySlots() {
    }

    /**
     * The rule check comes first; only a legal move changes the table, plays the slot's sound and
     * checks the foundation effect. The boolean lets callers try the next candidate.
     */
    protected boolean tryMoveCard(Card card, SlotType slotType, int pileIndex) {
        boolean result = isCardMovable(card, slotType, pileIndex);
        if (result) {
            moveCard(card, slotType, pileIndex);
            GamePlayManager.getInstance().getPlaySound().moveCard(slotType);

            cardsUiController.checkMovingToFoundation(card, slotType);
        }
        return result;
    }

    public void clearHoldingCard() {
        cardsUiController.releaseHoldingCard();
    }

    public void stopAnimatorHint() {
        cardsUiController.stopAnimatorHint();
    }

    public boolean getAutoCompleting() {
        return isAutoCompleting;
    }

    public SeedType getSeedType() {
        return this.seedType;
    }

    /**
     * A TemporarySave start restores the table and snaps cards into place without animation. It
     * reports an old game if any move was made, otherwise a new one, and logs start analytics only
     * when logDuplicateGameStart is on. Any other type builds a fresh table, picks a seed, deals
     * and always logs the start as new.
     */
    protected void startGame() {
        if (FeatureManager.getInstance().isFeatureEnabled("levelInterstitialAds")) {
            LevelInterstitialAdChecker.getInstance().onGameStart();
        }

        if (seedType == SeedType.TemporarySave) {
            restoreTemporarySave();
            cardsUiController.setupDistribute();
            cardsUiController.updateIndicatorCells();
            cardsUiController.animatorAllCards(false, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            if (getRecorder().getMove() > 0) {
                EagerEventDispatcher.dispatch(new GamePlayLoadOldGameEvent());
            } else {
                EagerEventDispatcher.dispatch(new GamePlayStartNewGameEvent());
            }
            if (FeatureManager.getInstance().isFeatureEnabled("logDuplicateGameStart")) {
                logGameStartAnalytics(false);
            }
        } else {
            EagerEventDispatcher.dispatch(new GamePlayStartNewGameEvent());
            GamePlayManager.getInstance().getCurrentGamePlayHandler().newGameTable();
            distributeCards();
            cardsUiController.distributeCards();

            logGameStartAnalytics(true);
        }
    }

    /**
     * Sets the table seed to the deck id, so how-to-win lookups by seed find this deck.
     */
    public void startGameWithPreMade(int deckId) {
        seedType = SeedType.PreMade;
        EagerEventDispatcher.dispatch(new GamePlayStartNewGameEvent());
        GamePlayManager.getInstance().getCurrentGamePlayHandler().newGameTable();
        gameTable.generateNewGame(PreMadeManager.getInstance().getDeckById(deckId));
        gameTable.setCurrentSeed(deckId);
        cardsUiController.distributeCards();
    }

    /**
     * Deals straight from the given seed with seedType Replay, without going through getSeed or
     * distributeCards.
     */
    public void startGameWithSeed(long seed) {
        seedType = SeedType.Replay;
        EagerEventDispatcher.dispatch(new GamePlayStartNewGameEvent());
        GamePlayManager.getInstance().getCurrentGamePlayHandler().newGameTable();
        gameTable.generateNewGame(seed);
        cardsUiController.distributeCards();
    }

    /**
     * Called once per new deal from newGame; the memory sample becomes the start point for the
     * average logged at game end.
     */
    private void resetGameStartState() {
        hasClaimedGameWon = false;
        GamePlayManager.getInstance().setLastGameDateToToday();
        GamePlayManager.getInstance().increaseTodayRounds();
        GamePlayManager.getInstance().getGamePlayUiController().setDataNewGame();

        memoryAtGameStartMB = (int)RuntimeMemoryHelper.getUsedMB();
    }

    private void logGameStartAnalytics(boolean isNew) {
        AnalyticsManager.getInstance().logGameStart(
                SettingManager.getInstance().getDrawCardCount(),
                CustomizationManager.getCustomName(
                        SettingManager.getInstance().getCustomizationCardFrontIndex()),
                CustomizationManager.getCustomName(
                        SettingManager.getInstance().getCustomizationCardBackIndex()),
                CustomizationManager.getCustomName(
                        SettingManager.getInstance().getCustomizationTableIndex()),
                UserDataManager.getInstance().getLevel(),
                isNew);
    }

    /**
     * Cards not on foundations are the foundations times 13 minus the foundation sizes; 4
     * foundations holding 13, 13, 12 and 10 give 52 - 48 = 4. Memory is the mean of the start and
     * end samples in MB, and the start sample is reset afterwards.
     */
    private void logGameCompleteAnalytics() {
        long currentSeed = gameTable.getCurrentSeed();
        GameTable table = getGameTable();
        int foundationCount = table.getNumberOfFoundations();
        int totalCardsLeft = foundationCount * 13;
        for (int i = 0; i < table.getNumberOfFoundations(); i++) {
            CardPile cardList = table.getPile(SlotType.Foundation, i);
            totalCardsLeft -= cardList.size();
        }

        int actualFpsAverage = FPSManager.getInstance().getAverageFrames();
        float averageUsageMB = ((int)RuntimeMemoryHelper.getUsedMB() + memoryAtGameStartMB) / 2f;

        memoryAtGameStartMB = -1;

        String intStatus =
                InterstitialManager.sharedInstance().getINTStatusForLogging();
        String rvStatus =
                RewardedVideoManager.sharedInstance().getRVStatusForLogging();
        boolean firstAttemp = !gameRecorder.hasUseRevive();
        AnalyticsManager.getInstance().logGameComplete(
                gameRecorder.getMove(), gameRecorder.getScore(), firstAttemp,
                SettingManager.getInstance().getDrawCardCount(), false,
                currentSeed, true, UserDataManager.getInstance().getLevel(),
                gameRecorder.getStockRecycle(), totalCardsLeft,
                gameRecorder.getReviveAccept(), gameRecorder.getHintUsed(),
                gameRecorder.getUndoUsed(),
                TimeUnit.MILLISECONDS.toSeconds(gameRecorder.getGameTime()), intStatus, rvStatus,
                averageUsageMB, actualFpsAverage);

        // log quest for onFinishGame
        table.logQuestEventOnGameEnd();
    }

    /*---------- Public Method ----------*/
    public void initHowToWin() {
        GamePlayManager.getInstance().getMainActivity().selectOption(HowToWinEnum.HowToWinPauseOneStep);
        previousSeedType = seedType;
        seedType = SeedType.Replay;

        cardsUiController.resetCardPileShorten();
        cardsUiController.moveAllCardsToStartPosition();
        cardsUiController.coverAllCardImage();

        GamePlayManager.getInstance().getCurrentGamePlayHandler().newGameTable();
        EagerEventDispatcher.dispatch(new GamePlayStartHowToWin());

        distributeCards();
        cardsUiController.distributeCards();

        startHowToWinPlayback();
    }

    /**
     * Nothing starts while a first-time popup is up; its close event leads back here through
     * initGame. Otherwise it picks, in order, daily challenge, new-player protection, the
     * winning-deck rule, or random. Protection gives premade decks until total starts reach
     * getNumberOfPreMadeGames; with 5 premade games and 3 starts it picks PreMade, then tutorial
     * seeds.
     */
    public void newGame() {
        if (!showFirstTimePopupIfNeeded()) {
            if (DailyChallengeManager.getInstance().isDuringDailyChallenge()) {
                newGame(SeedType.DailyChallenge);
            } else if (GamePlayManager.getInstance().isNewPlayerWinningProtection()) {
                int totalGamePlayed = UserDataManager.getInstance().getGameModeRecordData(getMode()).getTotalGameStart();
                if (totalGamePlayed < getNumberOfPreMadeGames()) {
                    newGame(SeedType.PreMade);
                } else {
                    newGame(SeedType.Tutorial);
                }
            } else if (GamePlayManager.getInstance().isGameShouldWinning()) {
                newGame(SeedType.WinningDeck);
            } else {
                newGame(SeedType.Random);
            }
        }
    }

    /**
     * The old save flag is cleared before anything else, and temporarySave at the end records the
     * new deal. previousSeedType must be captured before seedType is overwritten so a later Replay
     * can restore it. Cards are reset and covered before startGame deals.
     */
    public void newGame(SeedType newSeedType) {
        clearTemporarySave();
        resetGameStartState();

        previousSeedType = seedType;
        seedType = newSeedType;
        cardsUiController.resetCardPileShorten();
        cardsUiController.moveAllCardsToStartPosition();
        cardsUiController.coverAllCardImage();

        isAutoCompleting = false;
        startGame();

        setGameCompleteType(GameCompleteType.Manual);

        temporarySave();
    }

    /**
     * An empty hint list means no moves are left, so the revive or lose popup opens instead of an
     * animation.
     */
    public void showHint() {
        AnalyticsManager.getInstance().logHintPressed();

        cardsUiController.stopEffectsInstantlyOnButtonClicked();

        List<Step> hintSteps = getHintSteps();
        if (hintSteps.size() == 0) {
            showEndGamePopup();
        } else {
            cardsUiController.animatorHint(hintSteps, true);
            onHint();
        }
    }

    /**
     * Same popup as showPlayPopup, but routed through TransitionManager.force().
     */
    public void forceShowPlayPopup(@NonNull SceneContainer container){
        SolitaireBaseFragment playMenuPopup = new PlayMenuPopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), container, R.id.popup_frame, playMenuPopup, true, true);
        SoundManager.playPopup();
    }

    public void showPlayPopup(@NonNull SceneContainer container) {
        SolitaireBaseFragment playMenuPopup = new PlayMenuPopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(getMainActivity(), container, R.id.popup_frame, playMenuPopup, true, true);
        SoundManager.playPopup();
    }

    /**
     * Both lose popups pause the game timer so time does not run while the popup is open.
     */
    public void forceShowLosePopup() {
        SolitaireBaseFragment popup = new LosePopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, popup, true, true);
        SoundManager.playPopup();
        gameRecorder.timerPause();
    }

    public void showLosePopup() {
        SolitaireBaseFragment popup = new LosePopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, popup, true, true);
        SoundManager.playPopup();
        gameRecorder.timerPause();
    }

    public void forceShowMembershipPopup(LevelCompleteFragment levelCompleteFragment) {
        SolitaireBaseFragment membershipPopup = new MembershipPopupFragment()
                .setLevelComplete(levelCompleteFragment)
                .setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, membershipPopup, true, true);
        SoundManager.playPopup();
    }

    /**
     * The shown flag is saved before the popup opens, so the tutorial appears once per mode. Two
     * analytics entries are logged: a generic first-launch one and one per mode.
     */
    private void showTutorialPopup() {
        SaveDataManager.getInstance().saveBoolean(getHasShowTutorialKey(), true);
        AnalyticsManager.getInstance().logTutorialPopupShown("first_launch");

        SolitaireBaseFragment tutorialPopup = new TutorialFragment().setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, tutorialPopup, true, true);
        AnalyticsManager.getInstance().logTutorialPopupShown("first_" + mode.name().toLowerCase(Locale.ENGLISH));
    }

    private void showUpdateNamePopup() {
        SolitaireBaseFragment updateNamePopup = new UpdateNamePopupFragment()
                .setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, updateNamePopup, true, true);
    }

    private void showWelcomePopup() {
        SolitaireBaseFragment popup = new WelcomePopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, popup, true, true);
    }

    public void showHowToPlayPopup() {
        SolitaireBaseFragment howToPlayPopup = new HowToPlayPopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, howToPlayPopup, true, true);
        SoundManager.playPopup();
    }

    /**
     * Shown after a how-to-win playback is cancelled; it reuses the per-mode tutorial analytics
     * label.
     */
    private void showTryNowSeedPopup() {
        SolitaireBaseFragment popup = new TryNowSeedPopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, popup, true, true);
        AnalyticsManager.getInstance().logTutorialPopupShown("first_" + mode.name().toLowerCase(Locale.ENGLISH));
    }

    public void showGameTip() {
        SolitaireBaseFragment popup = new GameTipFragment().setHasOverlay(true);
        TransitionManager.getInstance().force()
                .fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, popup, true, true);
    }

    public void showRevivePopup() {
        SolitaireBaseFragment revivePopup = new RevivePopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, revivePopup, false, true);
        SoundManager.playPopup();
    }

    /**
     * Revive is offered only when the subclass's feature key is enabled, the recorder still has a
     * revive and the table can revive; every other case shows the lose popup.
     */
    public void showEndGamePopup() {
        if (FeatureManager.getInstance().isFeatureEnabled(getReviveEnableKey())) {
            if (GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().hasRevive() &&
                    gameTable.canRevive()) {
                GamePlayManager.getInstance().getCurrentGamePlayHandler().showRevivePopup();
            } else {
                GamePlayManager.getInstance().getCurrentGamePlayHandler().showLosePopup();
            }
        } else {
            GamePlayManager.getInstance().getCurrentGamePlayHandler().showLosePopup();
        }
    }

    public void showRewardPopup(LevelCompleteFragment fragment) {
        SolitaireBaseFragment rewardPopupFragment = new RewardPopupFragment()
                .setLevelCompleteFragment(fragment)
                .setHasOverlay(true);
        TransitionManager.getInstance().force()
                .fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, rewardPopupFragment, false, true);
    }

    /**
     * With rateMePopup missing from config, true is the fallback argument, so the popup shows.
     * Confirming leads to the thank-you popup and closing returns to the play menu.
     */
    public void showRateMePopup() {
        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "rateMePopup", "value", true)) {
            RateMeFragment rateMeFragment = (RateMeFragment) new RateMeFragment()
                    .setHasOverlay(true);

            rateMeFragment.setOnConfirm(this::showThankYouPopup);
            rateMeFragment.setOnClose(() -> forceShowPlayPopup(rateMeFragment));

            TransitionManager.getInstance().force()
                    .fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, rateMeFragment, false, true);
            SoundManager.playPopup();
        }
    }

    /**
     * Closing always returns to the play menu.
     */
    public void showThankYouPopup() {
        ThankYouFragment thankYouFragment = (ThankYouFragment) new ThankYouFragment()
                .setHasOverlay(true);

        thankYouFragment.setOnClose(() -> forceShowPlayPopup(thankYouFragment));

        TransitionManager.getInstance().force()
                .fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, thankYouFragment, true, true);
        SoundManager.playPopup();
    }

    /**
     * Skips when the activity already hosts a scene; a null activity falls through to the
     * transition. The timer pauses while the popup is open.
     */
    public void showAutoCompletePopup() {
        if (getMainActivity() != null && getMainActivity().hasContainScene()) return;

        SolitaireBaseFragment autoCompletePopup = new AutoCompletePopupFragment().setHasOverlay(true);
        TransitionManager.getInstance().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, autoCompletePopup, true, true);
        SoundManager.playPopup();
        gameRecorder.timerPause();

    }

    public void showShufflePopup() {
        SolitaireBaseFragment shufflePopup = new ShufflePopupFragment().setHasOverlay(true);

        TransitionManager.getInstance().fragmentTransition(getMainActivity(), getMainActivity(), R.id.popup_frame, shufflePopup, true, true);
        SoundManager.playPopup();
    }

    /**
     * Clearing the block flag first lets the daily challenge screen update when it opens.
     */
    public void showDailyChallengePopup(int gameMode){
        DailyChallengeManager.getInstance().setShouldBlockUpdateScreen(false);

        SolitaireBaseFragment popup = new DailyChallengeFragment().setGameMode(gameMode).setHasOverlay(false);
        //use forceTransition but not set has overlay.
        TransitionManager.getInstance().force().fragmentTransition(getMainActivity(), getMainActivity(), R.id.full_screen_fragment, popup, true, true);
        SoundManager.playPopup();
    }

    /**
     * Opens in the full-screen frame rather than the popup frame, with no overlay.
     */
    public void showEventPagePopup() {
        SolitaireBaseFragment popup = new EventPageFragment().setHasOverlay(false);
        TransitionManager.getInstance().fragmentTransition(getMainActivity(), getMainActivity(), R.id.full_screen_fragment, popup, true, true);
        SoundManager.playPopup();
    }

    /**
     * Same shape as stopRapidUndo, and it also drops the hint step waiting to be played.
     */
    private void stopRapidHint() {
        hintStep = null;
        hintButton = null;
        hintHandler.removeCallbacks(hintRunnable);
    }

    /**
     * Clears the step list, the showing flag and any queued tick; the runnable also checks the
     * flag, so a tick already running returns.
     */
    public void cancelHowToWin() {
        howToWinSteps = null;
        HowToWinStepManager.setShowingHowToWin(false);
        howToWinHandler.removeCallbacks(howToWinRunnable);

        showTryNowSeedPopup();
    }

    /**
     * Each revive outcome updates the recorder for this game, the user's totals and analytics.
     */
    public void onReviveAccept() {
        AnalyticsManager.getInstance().logRevivePopupActions("watch_ad");
        gameRecorder.reviveAccept();
        UserDataManager.getInstance().increaseReviveAccept();
    }

    public void refuseRevive() {
        gameRecorder.refuseRevive();
    }

    public void onReviveShow() {
        AnalyticsManager.getInstance().logRevivePopupShown();
        gameRecorder.reviveShow();
        UserDataManager.getInstance().increaseReviveShow();
    }

    public void onReviveFail() {
        AnalyticsManager.getInstance().logRevivePopupActions("none");
        gameRecorder.reviveFail();
        UserDataManager.getInstance().increaseReviveFail();
    }

    /**
     * AutoHint also needs the user's auto-hint setting. Types not listed, such as TempSave, return
     * false here even if the state machine would allow them.
     */
    public boolean isInteractable(CheckInteractType checkInteractType) {
        switch (checkInteractType) {
            case Undo:
                return GameStateMachine.getInstance().canDoThis(checkInteractType);
            case Hint:
                return GameStateMachine.getInstance().canDoThis(checkInteractType);
            case AutoComplete:
                return GameStateMachine.getInstance().canDoThis(checkInteractType);
            case AutoHint:
                return GameStateMachine.getInstance().canDoThis(checkInteractType)
                        && SettingManager.getInstance().getAutoHints();
        }
        return false;
    }

    /* GamePlayEvent */
    @Override
    public void onStep(Step step) {
        // Listeners are told before the save, so the saved state follows anything they change in
        // response.
        for (GameEventListener listener : (Vector<GameEventListener>) gameEventListeners) {
            listener.onStep(step);
        }

        temporarySave();

        // Steps flagged isUndoNextStep, which undo() bundles with the step before them, do not
        // restart the Klondike graph search.
        if (getMode() == GamePlayMode.Klondike &&
                !step.isUndoNextStep()) {
            startGraphSearch();
        }

    }

    @Override
    public void onUndo() {
        for (GameEventListener listener : (Vector<GameEventListener>) gameEventListeners) {
            listener.onUndo();
        }
    }

    @Override
    public void onHint() {
        for (GameEventListener listener : (Vector<GameEventListener>) gameEventListeners) {
            listener.onHint();
        }
    }

    /**
     * The first repeat waits 1000 ms; after that the runnable undoes every 15 ms while the button
     * stays pressed.
     */
    public void startRapidUndo(View button) {
        stopRapidUndo();
        undoButton = button;
        undoHandler.postDelayed(undoRunnable, 1000);
    }

    private View undoButton = null;
    /**
     * A Handler created with no Looper argument binds to the constructing thread's Looper, so all
     * three loops run on that thread.
     */
    private Handler undoHandler = new Handler();
    /**
     * Each tick checks the button is still pressed, undoes only when the state machine allows it
     * and posts itself again. A release stops the loop on the next tick, and an empty history
     * stops it inside undo().
     */
    private Runnable undoRunnable = new Runnable() {
        @Override
        public void run() {
            //button is null or not pressed, stop rapid undo
            if (undoButton == null || !undoButton.isPressed()) {
                stopRapidUndo();
                return;
            }

            GameStateMachine gsm = GameStateMachine.getInstance();
            if (gsm.canDoThis(CheckInteractType.Undo)) {
                undo();
            }

            //keep undo while pressed
            undoHandler.postDelayed(this, 15);
        }
    };

    /**
     * With no hint available, any running loop is stopped and nothing is scheduled. Otherwise
     * ticks start after a 1000 ms hold.
     */
    public void startRapidHintPlay(View button) {
        loadFirstHintStep();

        if (hintStep != null) {
            this.stopRapidHint();

            hintButton = button;
            hintHandler.postDelayed(hintRunnable, 1000);
        } else {
            stopRapidHint();
        }
    }

    private Step hintStep = null;
    private View hintButton = null;
    private Handler hintHandler = new Handler();
    /**
     * Plays the loaded hint when allowed and then loads the first hint from a fresh list. Each
     * tick therefore plays at most one step chosen from the table as it stands after the previous
     * move.
     */
    private Runnable hintRunnable = new Runnable() {

        @Override
        public void run() {

            //button is null or not pressed, stop rapid hint perform step
            if (hintButton == null || !hintButton.isPressed()) {
                stopRapidHint();
                return;
            }

            GameStateMachine gsm = GameStateMachine.getInstance();
            if (gsm.canDoThis(CheckInteractType.Hint) && hintStep != null) {
                performStep(hintStep);
                hintStep = null;
            }

            if (hintStep == null) {
                //load first hint step
                loadFirstHintStep();
            }

            //keep hint while pressed
            hintHandler.postDelayed(this, 15);
        }
    };

    /**
     * Raw list of Step objects consumed from the front; set by startHowToWinPlayback and cleared
     * by cancelHowToWin.
     */
    private List howToWinSteps = null;
    private Handler howToWinHandler = new Handler();
    /**
     * Stops when playback is no longer showing or the game is won. In Stop mode it dispatches
     * GamePlayStopHowToWin. In pause-one-step mode it polls every 15 ms until a one-step request
     * arrives, plays one step and clears the request. It reschedules only while steps remain.
     */
    private Runnable howToWinRunnable = new Runnable() {
        @Override
        public void run() {
            if (!HowToWinStepManager.isShowingHowToWin() || hasGameWon()) {
                return;
            }

            GameStateMachine gsm = GameStateMachine.getInstance();

            if (gsm.canDoThis(CheckInteractType.DoNextHowToWin)) {
                if (HowToWinEnum.getCurrentEnum() == HowToWinEnum.HowToWinStop) {
                    EagerEventDispatcher.dispatch(new GamePlayStopHowToWin());
                    return;
                } else if (HowToWinEnum.getCurrentEnum() == HowToWinEnum.HowToWinPauseOneStep && !HowToWinEnum.isOneMoveStep()) {
                    howToWinHandler.postDelayed(this, 15);
                    return;
                }
                if (howToWinSteps.size() != 0) {
                    HowToWinEnum.setOneMoveStep(false);
                    performStep((Step) howToWinSteps.get(0));
                    howToWinSteps.remove(0);
                }
            }

            if (howToWinSteps.size() != 0) {
                howToWinHandler.postDelayed(this, 15);
            }
        }
    };

    /**
     * Replays a recorded step through the same paths as the player. A Move raises the held cards'
     * views and still goes through tryMoveCard's rule check, a Draw passes its recorded count, a
     * Recycle calls drawCard(), and a NullPile hint ends press-and-hold hinting.
     */
    private void performStep(Step step) {
        switch (step.getAction()) {
            case Move: {
                MoveStep moveStep = (MoveStep) step;
                Card card = gameTable.getCardByCardId(moveStep.getCardId());
                Vector<Card> holdingCards = getCardsUiController().getHoldingCardList(card);
                Vector<Integer> childIds = new Vector<>();
                for (Card holdingCard : holdingCards) {
                    childIds.add(getCardsUiController().getCardImageViewChildId(holdingCard));
                }
                getCardsUiController().moveCardsToFront(childIds);
                tryMoveCard(card, moveStep.getSlotTypeTo(), moveStep.getPileIndexTo());
                break;
            }
            case Draw:
                drawCard(((DrawStep) step).getDrawCardCount());
                break;
            case Recycle:
                drawCard();
                break;
            case NullPile:
                stopRapidHint();
                break;
            default:
                break;
        }
    }

    public String getLastWinDateString() {
        return getMode().name() + "LastWinDate";
    }

    /**
     * With no hints, hintStep keeps its previous value; the hint runnable relies on it being null
     * for that case.
     */
    private void loadFirstHintStep() {
        List<Step> steps = getHintSteps();
        if (steps.size() != 0) {
            hintStep = steps.get(0);
        }
    }

    public int getCheatedDeckNumber() {
        return cheatedDeckNumber;
    }

    public void setCheatedDeckNumber(int deckNumber) {
        this.cheatedDeckNumber = deckNumber;
    }

    public boolean getIsExpByTodayFirst() {
        return expByTodayFirst;
    }

    public boolean getIsExpByDailyChallenge() {
        return expByDailyChallenge;
    }

    public boolean getIsExpByMembershipBonus() {
        return expByMembershipBonus;
    }

    public boolean getIsAdViewed() {
        return adViewed;
    }

    public void setAdViewStatus(boolean viewed) {
        adViewed = viewed;
    }

    public void setGameCompleteType(GameCompleteType type) {
        this.gameCompleteType = type;
    }

    public GameCompleteType getGameCompleteType() {
        return this.gameCompleteType;
    }

    /**
     * With first-win bonus 20, daily bonus 0, base 10 and membership 1.5, it returns round(30 *
     * 1.5) = 45. The three flags record which bonuses took part: daily challenge when the base
     * differs from expPreWin, and membership when the multiplier is not 1.
     */
    private int calculateWinExp(boolean isFirstWinInDay) {
        int firstWinExpOfTheDay = getDailyFirstWinExp(isFirstWinInDay);
        int dailyChallengeExp =
                DailyChallengeManager.getInstance().getBonusExp();
        int expPreWin = getExpPreWin();
        float membershipBonus =
                MembershipManager.getInstance().getCurrentExpBonus();

        expByTodayFirst = firstWinExpOfTheDay > 0 ? true : false;
        expByDailyChallenge = expPreWin != ConfigManager.getInstance()
                .getIntConfig("GameConfig", "expPreWin", "value") ? true : false;
        expByMembershipBonus = membershipBonus != 1.f ? true : false;
        return Math.round((firstWinExpOfTheDay + dailyChallengeExp + expPreWin) *membershipBonus);
    }

    /**
     * updateLastWinDay must run before the experience calculation because the first-win bonus
     * depends on it. Current experience, level maximum and level are read before gainExperience so
     * the popup can start from the old values. The save is cleared last so the finished deal is
     * not resumed.
     */
    public void winGame() {
        GoogleAchievementManager.getInstance().onGameWin(mode);

        // Write experiences
        boolean isFirstWinInDay = updateLastWinDay();
        int expGainedValue = calculateWinExp(isFirstWinInDay);

        UserDataManager userDataManager = UserDataManager.getInstance();
        DailyChallengeManager.getInstance().completeDailyChallenge();
        int curExp = userDataManager.getCurrentExperiencePoint();
        int curMaxExp = userDataManager.getCurrentLevelExperienceMax();
        int preLevel = userDataManager.getLevel();
        int expGained = UserDataManager.getInstance().gainExperience(expGainedValue);

        // Show completed popup
        getMainActivity().levelCompletePopup(curExp, expGained, curMaxExp, preLevel);

        endGame();

        logGameCompleteAnalytics();

        clearTemporarySave();

        GamePlayManager.getInstance().decreaseWinRate();
    }

    public void endGame() {
        GamePlayManager.getInstance().getGamePlayUiController().setDataEndGame();
    }

    public void resetDistribute() {
        cardsUiController.resetDistribute();
    }

    /**
     * The recorder is updated on the calling thread, while the table change and revive animation
     * are posted to the UI thread together with the button refresh.
     */
    public void revive() {

        gameRecorder.onRevive();
        getMainActivity().runOnUiThread(() -> {

            Pair<List<Card>, List<Card>> cards = gameTable.revive();
            cardsUiController.animatorRevive(cards);
            GamePlayManager.getInstance().getGamePlayUiController().updateUndoButtonAlpha();
            GamePlayManager.getInstance().getGamePlayUiController().updateShuffleButtonAlpha();
        });
    }

    @Override
    public void onTimeElapse(long time, long realTime) {

    }

    @Override
    public void onRealTimeElapse(long time, long realTime) {
        // Auto hints run only when unpaused, with no popup attached and with autoHintTimer
        // enabled; all else returns at once.
        if (isPaused || !isNoPopupShowing() ||
                !ConfigManager.getInstance().getBooleanConfig("enableFeatures", "autoHintTimer", "value")) {
            return;
        }

        // The base delay is replaced by a per-stage value from UserDataManager's date stage;
        // unlisted stages keep autoHintDelay.
        long autoHintDelay = ConfigManager.getInstance().getTimeConfig("GameConfig", "autoHintDelay", "value");
        switch (UserDataManager.getInstance().getDatePast()) {
            case FirstStage:
                autoHintDelay = ConfigManager.getInstance().getTimeConfig("GameConfig", "autoHint_1", "value");
                break;
            case SecondStage:
                autoHintDelay = ConfigManager.getInstance().getTimeConfig("GameConfig", "autoHint_2", "value");
                break;
            case ThirdStage:
                autoHintDelay = ConfigManager.getInstance().getTimeConfig("GameConfig", "autoHint_3", "value");
                break;
            case ForthStage:
                autoHintDelay = ConfigManager.getInstance().getTimeConfig("GameConfig", "autoHint_7", "value");
                break;
            case FifthStage:
                autoHintDelay = ConfigManager.getInstance().getTimeConfig("GameConfig", "autoHint_14", "value");
                break;
            case SixthStage:
                autoHintDelay = ConfigManager.getInstance().getTimeConfig("GameConfig", "autoHint_28", "value");
                break;
            default:
                break;
        }
        // Fires only when game time is past the recorder's next hint time and real time exceeds
        // the delay. With a delay of 30, time 45 against a next time of 0, and real time 31, it
        // shows a hint and moves the next time to 75.
        if (time > gameRecorder.getNextHintTime() && realTime > autoHintDelay) {
            showAutoHint();
            gameRecorder.setNextHintTime(time + autoHintDelay);
        }
    }

    /**
     * Each notify method walks its vector in order; listeners are told in the order they were
     * added.
     */
    private void notifyRealTimeElapse(final long time, final long realTime) {
        for (GameTimeElapseListener gameTimeElapseListener :
                (Vector<GameTimeElapseListener>) gameTimeElapseListeners) {
            gameTimeElapseListener.onRealTimeElapse(time, realTime);
        }
    }

    private void notifyTimeElapse(final long time, final long realTime) {
        for (GameTimeElapseListener gameTimeElapseListener :
                (Vector<GameTimeElapseListener>) gameTimeElapseListeners) {
            gameTimeElapseListener.onTimeElapse(time, realTime);
        }
    }

    private void notifyMoveChange(int value) {
        for (GameRecordListener gameRecordListener : (Vector<GameRecordListener>) gameRecordListeners) {
            gameRecordListener.onMoveChange(value);
        }
    }

    private void notifyScoreChange(int value) {
        for (GameRecordListener gameRecordListener : (Vector<GameRecordListener>) gameRecordListeners) {
            gameRecordListener.onScoreChange(value);
        }
    }

    private void notifyUndoChange(int value) {
        for (GameRecordListener gameRecordListener : (Vector<GameRecordListener>) gameRecordListeners) {
            gameRecordListener.onUndoChange(value);
        }
    }

    /**
     * end() runs the finish listener, which already clears the field and continues to the win. The
     * cards are then animated back into their layout.
     */
    public void endFinishAnimation() {
        if (finishAnimatorSet != null) {
            finishAnimatorSet.end();
            finishAnimatorSet = null;
            animatorAllCards(true);
        }
    }
    /**
     * The win check runs after each card move animation. The claim flag allows one
     * GamePlayWinEvent per deal, and how-to-win playback never claims a win.
     */
    public void onFinishCardMoveAnimation() {
        cardsUiController.onFinishCardMoveAnimation();

        if (hasGameWon() && !hasClaimedGameWon && !HowToWinStepManager.isShowingHowToWin()) {
            hasClaimedGameWon = true;
            EagerEventDispatcher.dispatch(new GamePlayWinEvent());
        }
    }

    public void animatorAllCards(boolean animated) {
        cardsUiController.animatorAllCards(animated);
    }

    /**
     * Empty space toggles the hide-UI button once total wins reach the configured threshold. A
     * holdable card is picked up, a stock card draws, and a grayed tableau card changes its pile's
     * length. Exceptions are sent to Crashlytics so a bad touch does not crash.
     */
    public void handleTouchDownAction(float x, float y) {
        try {
            cardsUiController.stopEffectsInstantlyOnTouchDown();

            Point touchPosition = new Point(x, y);
            Card card = cardsUiController.findFirstCardRaycast(touchPosition);
            if (card == null) {
                //touched on empty space, should show hide UI layout
                if (UserDataManager.getInstance().getWinGame() >=
                        ConfigManager.getInstance().getIntConfig("GameConfig", "winToEnableHideGameUi", "value")) {
                    GamePlayManager.getInstance().getGamePlayUiController().switchHideGameUiButton();
                }
            } else {
                CardPile cardPile = gameTable.getPileByCard(card);
                if (isCardHoldable(card)) {
                    cardsUiController.holdCard(card, x, y);
                } else if (cardPile.getSlotType() == SlotType.Stock) {
                    drawCard();
                } else if (cardPile.getSlotType() == SlotType.Tableau &&
                        cardsUiController.getCardImageView(card).isGrayDraw()) {
                    changePileLength(cardPile);
                }
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    public void moveHoldingCard(float x, float y) {
        cardsUiController.moveHoldingCard(x, y);
    }

    /**
     * The release event fires first. With cards held, a tap (when tap-move is allowed) looks for
     * any slot and a drag tries nearby slots. Holding is cleared in every case.
     */
    public void releaseHoldingCard(float x, float y)
    {
        EagerEventDispatcher.dispatch(new GamePlayReleaseCardEvent());

        if(cardsUiController.getHoldCards().size() > 0) {
            boolean isTapMoveAllowed =
                    SettingManager.getInstance().getAllowedTapOptions().contains(SettingManager.CardMoveOption.TapMove);

            if (isTapMoveAllowed && cardsUiController.isTapInsteadOfDrag(x, y))
                tryMoveToAnySlots();
            else
                detectCloseToAnySlotsAndHandle(cardsUiController.getHoldCards().get(0));
        }
        clearHoldingCard();
    }

    /**
     * The placement name is "Game_End_" plus the table's mode string; callWinGame runs as the ad's
     * completion callback.
     */
    private void showGameEndInterstitial() {
        String levelName = String.format("Game_End_%s",
                gameTable.getGameModeString());

        InterstitialManager.sharedInstance().showInterstitialAd(getMainActivity(), () -> callWinGame(), levelName);
    }

    /**
     * Goes through GamePlayManager's current handler rather than this instance, so the win lands
     * on whichever handler is active when the ad or animation finishes.
     */
    private void callWinGame() {
        GamePlayManager.getInstance().getCurrentGamePlayHandler().winGame();
    }
}
