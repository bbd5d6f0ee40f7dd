/*
 * Singleton that switches between solitaire variants and keeps the daily deal-difficulty state.
 * Each variant's handler is built and initialised the first time its mode is selected, cached by
 * mode, and deactivated or activated on later switches. A win-rate band of two floats lives in
 * SaveDataManager, defaulting to configured maxima, and is nudged up or down by game results;
 * isGameShouldWinning combines new-player protection with a per-day round counter to decide the
 * next deal. setMainActivityAndInitialize must run before mode changes or UI calls, because they
 * dereference the stored activity.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import android.widget.LinearLayout;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.freecell.FreeCellGamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeGamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderGamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.tripeaks.TriPeaksGamePlayHandler;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.GoogleAchievementManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.TimeManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class GamePlayManager extends ManagerBase {

    /**
     * Process-wide flag, not tied to the instance, read and written only through the static
     * accessors below.
     */
    private static boolean isShowingChangingNamePopup;
    /**
     * Registered listeners in registration order; every add, remove and notify loop locks on this
     * Vector, so changes from other threads wait for a notification pass to finish.
     */
    private final Vector gameFlowListeners;
    Iterator listenerIterator;
    private GamePlayHandler currentGamePlayHandler;
    /**
     * Handler cache keyed by GamePlayMode; an entry is added the first time a mode is selected and
     * reused afterwards, so each handler's init runs once per manager.
     */
    private HashMap gamePlayHandlers;
    /**
     * Day index (epoch millis divided by TimeManager.MILLSECOND_PRE_DAY) of the last recorded
     * game; compared by isNewDay and persisted under lastGameDate.
     */
    private long lastGameDate;
    /**
     * Rounds played today, restarted at 1 after a day change; drives the winning-deck sequence in
     * isGameShouldWinning.
     */
    private int todayRounds;
    private boolean firstTimePlay;
    private GamePlayUiController gamePlayUiController;
    private SoundLogic playSound;
    private TableauLayout tableauLayout;
    private MainActivity mainActivity;
    private AutoPlayHandler autoPlayHandler;
    private static GamePlayManager instance;


    public GamePlayManager() {
        gamePlayHandlers = new HashMap();
        gameFlowListeners = new Vector();
        playSound = new SoundLogic();
        gamePlayUiController = new GamePlayUiController();
        this.autoPlayHandler = new AutoPlayHandler();
        listenerIterator = gameFlowListeners.iterator();
    }

    /**
     * Builds the handler for the requested mode and stores it in the cache before returning it;
     * the caller is responsible for running init.
     */
    private GamePlayHandler createGamePlayHandler(GamePlayMode mode) {
        GamePlayHandler gamePlayHandler = null;
        switch (mode) {
            case Klondike:
                gamePlayHandler = new KlondikeGamePlayHandler(GamePlayMode.Klondike);
                break;
            case TriPeaks:
                gamePlayHandler = new TriPeaksGamePlayHandler(GamePlayMode.TriPeaks);
                break;
            case FreeCell:
                gamePlayHandler = new FreeCellGamePlayHandler(GamePlayMode.FreeCell);
                break;
            case Spider:
                gamePlayHandler = new SpiderGamePlayHandler(GamePlayMode.Spider);
                break;
            default:
                break;
        }

        gamePlayHandlers.put(mode, gamePlayHandler);
        return gamePlayHandler;
    }

    private boolean isNewDay() {
        long today = System.currentTimeMillis() / TimeManager.MILLSECOND_PRE_DAY;
        return today != lastGameDate;
    }

    /**
     * Second null check under the class lock, so two threads that both pass getInstance's unlocked
     * check still build a single instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("GamePlayManager");
            instance = new GamePlayManager();
            ManagerInstantiateRecorder.finishInitialization("GamePlayManager");
        }
    }

    public static GamePlayManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public static boolean getIsShowingChangingNamePopup() {
        return isShowingChangingNamePopup;
    }

    public static void setIsShowingChangingNamePopup(boolean isShowing) {
        isShowingChangingNamePopup = isShowing;
    }

    public void addGameFlowListener(GameFlowListener listener) {
        synchronized (gameFlowListeners) {
            gameFlowListeners.add(listener);
        }
    }

    /**
     * Hands the seed range to the auto-play handler and then starts it; what the range means is up
     * to AutoPlayHandler.
     */
    public void autoPlay(long startSeed, long endSeed){
        autoPlayHandler.setIntervals(startSeed, endSeed);
        autoPlayHandler.start();
    }

    /**
     * The outgoing handler is deactivated before the new one is activated. A newly created handler
     * is initialised before activation, while a cached one skips init. The mode is then persisted
     * and the handler's UI built; the final icon refresh dereferences mainActivity, so
     * setMainActivityAndInitialize must have run first.
     */
    public void changeGamePlayMode(GamePlayMode mode) {
        if (currentGamePlayHandler != null) {
            currentGamePlayHandler.deactivate();
        }
        if (!gamePlayHandlers.containsKey(mode)) {
            currentGamePlayHandler = createGamePlayHandler(mode);
            currentGamePlayHandler.init();
        } else {
            currentGamePlayHandler = (GamePlayHandler) gamePlayHandlers.get(mode);
        }
        currentGamePlayHandler.activate();
        SettingManager.getInstance().setCurrentGamePlayMode(mode);
        currentGamePlayHandler.initUi();
        mainActivity.updateEventIcon();
    }

    /**
     * Lowers both bounds by their configured decrements, each clamped at its configured minimum,
     * and saves them; skipped while new-player protection applies. Example: upper 0.8, decrement
     * 0.1, minimum 0.5 gives 0.7; from 0.55 it gives max(0.45, 0.5) = 0.5.
     */
    public void decreaseWinRate() {
        if (isNewPlayerWinningProtection()) {
            return;
        }

        float upperDec = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningUpperBoundDec", "value");
        float lowerDec = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningLowerBoundDec", "value");
        float upperMin = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningUpperBoundMin", "value");
        float lowerMin = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningLowerBoundMin", "value");

        float currentWinRateUpper = getWinningUpperBound();
        float currentWinRateLower = getWinningLowerBound();

        currentWinRateUpper = Math.max((currentWinRateUpper - upperDec), upperMin);
        currentWinRateLower = Math.max((currentWinRateLower - lowerDec), lowerMin);

        SaveDataManager.getInstance().saveFloat("currentWinRateUpperBound", currentWinRateUpper);
        SaveDataManager.getInstance().saveFloat("currentWinRateLowerBound", currentWinRateLower);

        Log.d("DecWinRate", "upperDec: " + upperDec + " | lowerDec: " + lowerDec
                + " | currentWinRateUpper: " + currentWinRateUpper + " | currentWinRateLower: " + currentWinRateLower);
    }

    public float getChallengeLowerBound() {
        return ConfigManager.getInstance().getFloatConfig("GameConfig", "challengeLowerBound", "value");
    }

    public float getChallengeUpperBound() {
        return ConfigManager.getInstance().getFloatConfig("GameConfig", "challengeUpperBound", "value");
    }

    /**
     * Throws NullPointerException until changeGamePlayMode has selected a handler.
     */
    public GamePlayMode getCurrentGameMode() {
        return currentGamePlayHandler.getMode();
    }

    public GamePlayHandler getCurrentGamePlayHandler() {
        return currentGamePlayHandler;
    }

    public GamePlayUiController getGamePlayUiController() {
        return gamePlayUiController;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public SoundLogic getPlaySound() {
        return playSound;
    }

    public TableauLayout getTableauLayout() {
        return tableauLayout;
    }

    /**
     * Returns the saved lower bound, or winningLowerBoundMax when nothing has been saved, so a
     * fresh install starts at the top of the band.
     */
    public float getWinningLowerBound() {
        float winningLowerMax = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningLowerBoundMax", "value");
        float currentWinRateLower = SaveDataManager.getInstance().loadFloat("currentWinRateLowerBound", winningLowerMax);

        Log.d("GetWinRate", "lower: " + currentWinRateLower);

        return currentWinRateLower;
    }

    /**
     * Same lookup as the lower bound, falling back to winningUpperBoundMax.
     */
    public float getWinningUpperBound() {
        float winningUpperMax = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningUpperBoundMax", "value");
        float currentWinRateUpper = SaveDataManager.getInstance().loadFloat("currentWinRateUpperBound", winningUpperMax);

        Log.d("GetWinRate", "upper: " + currentWinRateUpper);

        return currentWinRateUpper;
    }

    /**
     * Saved on every increment so setMainActivityAndInitialize can restore the count after a
     * restart.
     */
    public void increaseTodayRounds() {
        todayRounds++;
        SaveDataManager.getInstance().saveInt("todayRounds", todayRounds);
    }

    /**
     * Mirror of decreaseWinRate: adds the configured increments and clamps each bound at its
     * maximum, e.g. upper 0.75 plus 0.1 with maximum 0.8 gives 0.8.
     */
    public void increaseWinRate() {
        if (isNewPlayerWinningProtection()) {
            return;
        }

        float upperInc = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningUpperBoundInc", "value");
        float lowerInc = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningLowerBoundInc", "value");
        float upperMax = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningUpperBoundMax", "value");
        float lowerMax = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningLowerBoundMax", "value");

        float currentWinRateUpper = getWinningUpperBound();
        float currentWinRateLower = getWinningLowerBound();

        currentWinRateUpper = Math.min((currentWinRateUpper + upperInc), upperMax);
        currentWinRateLower = Math.min((currentWinRateLower + lowerInc), lowerMax);

        SaveDataManager.getInstance().saveFloat("currentWinRateUpperBound", currentWinRateUpper);
        SaveDataManager.getInstance().saveFloat("currentWinRateLowerBound", currentWinRateLower);

        Log.d("IncWinRate", "upperInc: " + upperInc + " | lowerInc: " + lowerInc
                + " | currentWinRateUpper: " + currentWinRateUpper + " | currentWinRateLower: " + currentWinRateLower);
    }

    /**
     * Reads the stored flag on each call, defaulting to true when setFirstTimePlay has never
     * written it; the field only caches the last read.
     */
    public boolean isFirstTimePlay() {
        firstTimePlay = UserDefaults.getBoolean("firstTimePlay", true);
        return firstTimePlay;
    }

    public boolean isGameShouldWinning() {
        // new players always get a winning deck
        if (GamePlayManager.getInstance().isNewPlayerWinningProtection()) {
            return true;
        }

        boolean result = false;

        // A new day restarts today's count at 1 and, when the feature flag is on, resets the band;
        // lastGameDate is only moved by setLastGameDateToToday, so until that runs every call
        // still sees a new day.
        if (isNewDay()) {
            if(FeatureManager.getInstance().isFeatureEnabled("resetWinRateEveryday")) {
                resetWinRate();
            }
            todayRounds = 1;
            SaveDataManager.getInstance().saveInt("todayRounds", todayRounds);
        }

        // winningDeckSequence must be non-zero because it is the modulo divisor; with 3, rounds 1,
        // 2, 4 and 5 return true and rounds 3 and 6 return false.
        int winDeckSequence = ConfigManager.getInstance().getIntConfig("GameConfig", "winningDeckSequence", "value");

        // every winDeckSequence-th round of the day is a losing deck
        if (todayRounds % winDeckSequence == 0) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * True while total wins are below newPlayerWinningGames; with 5 configured, wins 0 to 4 are
     * protected and the fifth win ends it. Both win-rate adjusters and isGameShouldWinning return
     * early on it.
     */
    public boolean isNewPlayerWinningProtection() {
        int winGames = UserDataManager.getInstance().getWinGame();
        int newPlayerWinningGames = ConfigManager.getInstance().getIntConfig("GameConfig", "newPlayerWinningGames", "value");
        return winGames < newPlayerWinningGames;
    }

    /**
     * Forwards the change to the active handler, then refreshes icons and buttons on the UI
     * thread; any exception there is logged to Crashlytics instead of escaping the posted task.
     */
    @Override
    protected void onConfigUpdated() {
        if (currentGamePlayHandler != null) {
            currentGamePlayHandler.onConfigUpdated();
        }

        if (mainActivity != null) {
            mainActivity.runOnUiThread( () -> {
                try {
                    mainActivity.updateLeaderboardIcon();
                    gamePlayUiController.updateButtonImageByHandedness();
                    mainActivity.initButtons();
                } catch (Exception e) {
                    CrashlyticsHelper.logException(e);
                }
            });
        }
    }

    /**
     * Holds both this manager's monitor and the list lock while notifying, then informs the
     * achievement manager. The loop re-reads the size each pass and the lock is re-entrant, so a
     * listener that adds or removes listeners inside its callback changes the list mid-loop.
     */
    public synchronized void onGameStart() {
        synchronized (gameFlowListeners) {
            for (int i = 0; i < gameFlowListeners.size(); i++) {
                ((GameFlowListener) gameFlowListeners.get(i)).onGameStart();
            }
        }
        GoogleAchievementManager.getInstance().onGameStart();
    }

    /**
     * Same notification pattern as onGameStart, without the achievement call.
     */
    public synchronized void onGameWin() {
        synchronized (gameFlowListeners) {
            for (int i = 0; i < gameFlowListeners.size(); i++) {
                ((GameFlowListener) gameFlowListeners.get(i)).onGameWin();
            }
        }
    }

    /**
     * Notifies under the list lock only; unlike the start and win notifications it does not take
     * this manager's monitor.
     */
    public void onNewGame() {
        synchronized (gameFlowListeners) {
            for (int i = 0; i < gameFlowListeners.size(); i++) {
                ((GameFlowListener) gameFlowListeners.get(i)).onNewGame();
            }
        }
    }

    public void removeGameFlowListener(GameFlowListener listener) {
        synchronized (gameFlowListeners) {
            gameFlowListeners.remove(listener);
        }
    }

    /**
     * Posts the redistribution to the UI thread; the handler field is read when the task runs, so
     * a mode change in between redistributes the newly active handler's cards.
     */
    public void resetDrawingDistribution() {
        if (currentGamePlayHandler != null && mainActivity != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    CardsUiController controller = currentGamePlayHandler.getCardsUiController();
                    if (controller != null) {
                        controller.resetDistribute();
                    }
                }
            };

            mainActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Puts both bounds back at their configured maxima, the same values the getters fall back to
     * when nothing is saved.
     */
    public void resetWinRate() {
        float upperMax = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningUpperBoundMax", "value");
        float lowerMax = ConfigManager.getInstance().getFloatConfig("GameConfig", "winningLowerBoundMax", "value");
        SaveDataManager.getInstance().saveFloat("currentWinRateUpperBound", upperMax);
        SaveDataManager.getInstance().saveFloat("currentWinRateLowerBound", lowerMax);
        Log.d("ResetWinRate", "currentWinRateUpper: " + upperMax + " | currentWinRateLower: " + lowerMax);
    }

    /**
     * Written under the same key isFirstTimePlay reads.
     */
    public void setFirstTimePlay(boolean firstTimePlay) {
        UserDefaults.putBoolean("firstTimePlay", firstTimePlay);
    }

    /**
     * Records today's day index in memory and in save data, which ends the new-day state seen by
     * isGameShouldWinning.
     */
    public void setLastGameDateToToday() {
        lastGameDate = System.currentTimeMillis() / TimeManager.MILLSECOND_PRE_DAY;
        Log.d("setLastGameDate", "today: " + lastGameDate);
        SaveDataManager.getInstance().saveLong("lastGameDate", lastGameDate);
    }

    /**
     * Restores todayRounds and lastGameDate only when a lastGameDate has been saved; otherwise
     * they keep their in-memory values. The tableau is built and attached only when a different
     * activity is passed, so repeating the call with the same activity adds nothing; if the
     * container is missing the layout is created but not attached.
     */
    public void setMainActivityAndInitialize(MainActivity mainActivity) {
        if (SaveDataManager.getInstance().contains("lastGameDate")) {
            todayRounds = SaveDataManager.getInstance().loadInt("todayRounds", 0);
            lastGameDate = SaveDataManager.getInstance().loadLong("lastGameDate", 0);
        }
        if (this.mainActivity != mainActivity) {
            this.mainActivity = mainActivity;

            tableauLayout = new TableauLayout(mainActivity);

            LinearLayout gamePlayLayout = (LinearLayout) mainActivity.findViewById(R.id.mainActivity_layout_gamePlay);
            if (gamePlayLayout != null) {
                gamePlayLayout.addView(tableauLayout);
            }

        }
    }

    public void showDebugFloatingText(String text) {
    }

    public void showWinningIcon(boolean isWinning) {
    }
}
