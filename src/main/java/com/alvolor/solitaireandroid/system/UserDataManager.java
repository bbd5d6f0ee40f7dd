/*
 * Keeps the player's persistent profile, progression and game statistics, reading and writing most
 * values straight through SaveDataManager keys instead of caching them, so each getter reflects
 * the latest save. A lazily created singleton registers one game-flow listener whose callbacks
 * drive the counters. Starting a game bumps the global and per-mode totals, a new-game request
 * infers a loss for an unwon game and logs it, and a win updates win counts, daily-challenge bests
 * and per-mode records before a leaderboard upload. Per-mode statistics live in GameModeRecordData
 * objects whose keys carry the mode's value as a prefix. Experience, level and rank follow
 * config-driven formulas and tables; other methods handle revive time, membership points,
 * purchases, naming and days played.
 */
package com.alvolor.solitaireandroid.system;

import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alvolor.sharedlibs.core.EagerServerTimeHandler;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.google.GoogleAccountData;
import com.alvolor.sharedlibs.google.GoogleLoginListener;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.InterstitialManager;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.RewardedVideoManager;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.events.ResetStatsEvent;
import com.alvolor.solitaireandroid.gameApi.LevelUpFormula;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GameFlowListener;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameRecorder;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.helpers.FPSManager;
import com.alvolor.solitaireandroid.helpers.RuntimeMemoryHelper;
import com.alvolor.solitaireandroid.system.KaService.KaLeaderboard.KaLeaderboardManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager extends ManagerBase implements GoogleLoginListener{

    /**
     * Single shared instance, set only inside createInstance so that init and its listener
     * registration run once per process.
     */
    private static UserDataManager instance;
    /**
     * Per-mode statistics keyed by GamePlayMode.getValue(); init fills only Klondike, TriPeaks,
     * Spider and FreeCell, so a lookup for any other mode value returns null.
     */
    private SparseArray<GameModeRecordData> recordsByMode = new SparseArray<GameModeRecordData>();


    /**
     * Lazy accessor: the unsynchronized null check is the fast path, and the synchronized
     * createInstance repeats the check so two racing first callers still build only one instance.
     */
    public static UserDataManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Builds the instance and runs init between the recorder's start and finish calls, so the
     * recorded initialization covers the listener registration as well as construction.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("UserDataManager");

            instance = new UserDataManager();
            instance.init();

            ManagerInstantiateRecorder.finishInitialization("UserDataManager");
        }
    }

    /**
     * Held in memory only, never saved, so it is false again after each restart;
     * setShowMembershipPopup forces it false while the membership feature is off.
     */
    private boolean showMembershipPopup = false;

    /**
     * Creates one record holder per supported mode, then subscribes to game flow and Google login
     * events; because it is called only from createInstance, listeners are added exactly once.
     */
    private void init(){
        GameModeRecordData data = new GameModeRecordData(GamePlayMode.Klondike);
        recordsByMode.put(GamePlayMode.Klondike.getValue(), data);
        data = new GameModeRecordData(GamePlayMode.TriPeaks);
        recordsByMode.put(GamePlayMode.TriPeaks.getValue(), data);
        data = new GameModeRecordData(GamePlayMode.Spider);
        recordsByMode.put(GamePlayMode.Spider.getValue(), data);
        data = new GameModeRecordData(GamePlayMode.FreeCell);
        recordsByMode.put(GamePlayMode.FreeCell.getValue(), data);

        GamePlayManager.getInstance().addGameFlowListener(new GameFlowListener() {
            @Override
            public void onGameStart() {

                // Global and per-mode totals both rise when a game starts, so a started game that
                // never reaches onGameWin leaves total minus wins higher than the stored loss
                // count, which is how detectLoss later spots it.
                setTotalGame2(getTotalGame() + 1);
                getCurrentGameModeRecordData().setTotalGame(getCurrentGameModeRecordData().getTotalGame() + 1);
            }

            @Override
            public void onNewGame() {
                // startNewGame runs before the loss check, so the per-mode start counter moves
                // even when the check then finds no loss.
                getCurrentGameModeRecordData().startNewGame();
                // True only when the current mode has more unwon games than recorded losses, for
                // example total 5, wins 3, losses 1 gives 2 > 1; the loss count is then raised to
                // 2 and the abandoned game is logged below.
                if (checkLoseGame()) {
                    // update win diff
                    setWinDiff(getTotalGame() - getWinGame());
                    // Reached only on an inferred loss, so the win-rate adjustment follows each
                    // detected loss once.
                    GamePlayManager.getInstance().increaseWinRate();

                    GamePlayHandler gamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();

                    // All of these values are read from the handler of the game being abandoned,
                    // before a new table replaces it, so the log describes the lost game.
                    long seed = gamePlayHandler.getGameTable().getCurrentSeed();
                    boolean hasAvailableMove = gamePlayHandler.getAvailableMoveCount() > 0;
                    int cardLeft = getCardLeft(gamePlayHandler);
                    GameRecorder recorder = gamePlayHandler.getRecorder();
                    int averageFPS = FPSManager.getInstance().getAverageFrames();
                    float memoryUsage = (int) RuntimeMemoryHelper.getUsed();
                    String intStatusForLogging = InterstitialManager.sharedInstance().getINTStatusForLogging();
                    String rvStatusForLogging = RewardedVideoManager.sharedInstance().getRVStatusForLogging();
                    // Logged with the win flag false because this branch only runs for a game that
                    // ended without a win.
                    AnalyticsManager.getInstance().logGameComplete(
                            gamePlayHandler.getRecorder().getMove(),
                            gamePlayHandler.getRecorder().getScore(),
                            false,
                            SettingManager.getInstance().getDrawCardCount(),
                            hasAvailableMove,
                            seed,
                            false,
                            UserDataManager.getInstance().getLevel(),
                            recorder.getStockRecycle(),
                            cardLeft,
                            recorder.getReviveAccept(),
                            recorder.getHintUsed(),
                            recorder.getUndoUsed(),
                            TimeUnit.MILLISECONDS.toSeconds(recorder.getGameTime()),
                            intStatusForLogging,
                            rvStatusForLogging,
                            memoryUsage,
                            averageFPS
                    );
                    gamePlayHandler.getGameTable().logQuestEventOnGameEnd();
                }
            }

            @Override
            public void onGameWin() {
                Log.d("UserDataManager", "onGameWin");
                // The bonus is added before the recorder is read, so the score seen by recordWin
                // and the leaderboard upload already includes it.
                GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().addBonus();
                GameRecorder recorder = GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder();
                // Updates the global win count, the daily-challenge bests and the per-mode
                // records; it must run before the next game start so detectLoss sees the win
                // counted.
                recordWin(recorder);

                GamePlayHandler gamePlayHandler = GamePlayManager.getInstance().getCurrentGamePlayHandler();

                KaLeaderboardManager.getInstance().uploadRecord(gamePlayHandler);
            }


        });

        // Registers for Google account callbacks so onGoogleAccountDataFetched can store the last
        // login time.
        GoogleManagerV2.addListener(this);
    }

    public long getLastGoogleLogin() {
        // Milliseconds of the last account fetch as stored by onGoogleAccountDataFetched, or 0
        // when none has been stored yet.
        return SaveDataManager.getInstance().loadLong("lastGoogleLogin", 0);
    }

    public long getLastCloudSaveAccessDate() {
        return SaveDataManager.getInstance().loadLong("lastCloudSaveDate", 0);
    }

    public void setLastCloudSaveDate(long timestamp) {
        SaveDataManager.getInstance().saveLong("lastCloudSaveDate", timestamp);
    }

    public boolean getHasNoAds(){
        return SaveDataManager.getInstance().loadBoolean("hasNoAds", false);
    }

    private void setHasNoAds(boolean hasNoAds){
        SaveDataManager.getInstance().saveBoolean("hasNoAds", hasNoAds);
    }

    /**
     * Same value as getCurrentExperience: progress inside the current level, not the lifetime
     * total.
     */
    public int getCurrentExperiencePoint(){
        return getCurrentExperience();
    }

    /**
     * Lifetime experience; unlike the current value it is never reduced on level-up.
     */
    public int getTotalExperiencePoint(){
        return SaveDataManager.getInstance().loadInt("totalExp", 0);
    }

    private void setTotalExperiencePoint(int value){
        SaveDataManager.getInstance().saveInt("totalExp", value);
    }

    public int getCurrentExperience(){
        return SaveDataManager.getInstance().loadInt("exp", 0);
    }

    private void setCurrentExperience(int value){
        SaveDataManager.getInstance().saveInt("exp", value);
    }

    /**
     * Adds to both lifetime and current experience, then converts whole levels while below the
     * cap. Example, taking the level maximum as 100: current 90 plus 30 gives 120, one level-up
     * leaves 20, and the loop then compares 20 with the next level's maximum. Returns 0 and stores
     * nothing once the cap is reached; otherwise returns the input unchanged.
     */
    public int gainExperience(int value){
        if(hasReachedLevelCap()){
            return 0;
        } else {
            setTotalExperiencePoint(getTotalExperiencePoint() + value);
            setCurrentExperience(getCurrentExperience() + value);

            // A loop rather than a single if, so a large gain can cross several levels at once; it
            // halts at the cap even if experience still exceeds the maximum.
            while (!hasReachedLevelCap() && getCurrentExperience() >= getCurrentLevelExperienceMax()) {
                advanceLevel();
            }

            // Logged after all level-ups so the analytics step shows the final level and the
            // remainder inside it.
            AnalyticsManager.getInstance().logProgressStep(getLevel(), getCurrentExperience(), getCurrentLevelExperienceMax());
            return value;
        }
    }

    /**
     * Subtracts the maximum of the current level before raising the level; swapping the two steps
     * would subtract the next level's maximum instead.
     */
    private void advanceLevel() {
        setCurrentExperience(getCurrentExperience() - getCurrentLevelExperienceMax());
        setLevelValue(getLevel() + 1);
    }

    public int getLevelCap(){
        // The cap is read from config on every call, so a config change moves it immediately;
        // onConfigUpdated then applies any pending level-ups.
        return ConfigManager.getInstance().getIntConfig("ExpFormula", "levelCap", "value");
    }

    public boolean hasReachedLevelCap(){
        // Levels start at 1 via getLevel's default, so the cap counts from level 1.
        return getLevel() >= getLevelCap();
    }

    public int getCurrentLevelExperienceMax(){
        return LevelUpFormula.getLevelMaxExp(getLevel());
    }

    public int getLevelExperienceMax(int level){
        return LevelUpFormula.getLevelMaxExp(level);
    }

    public int getLevel(){
        return SaveDataManager.getInstance().loadInt("level", 1);
    }

    private void setLevelValue(int value){
        SaveDataManager.getInstance().saveInt("level", value);
    }


    public String getRank(){
        return getRank(getLevel());
    }

    /**
     * Walks the PlayerRank config rows in the table's iteration order and returns the localized
     * text of the first row whose inclusive minLevel..maxLevel range holds the level and whose
     * string resource named rank_ plus the row's rank name exists. A row with missing or bad
     * fields is skipped after printing the exception, and a matching row without a resource does
     * not stop the search.
     */
    public String getRank(int level){
        for (JSONObject rankData : ConfigManager.getInstance().getTable("PlayerRank").values()){
            int minLevel = 0;
            int maxLevel = 0;
            try {
                minLevel = rankData.getInt("minLevel");
                maxLevel = rankData.getInt("maxLevel");
                if (level >= minLevel && level <= maxLevel){
                    String rankName = rankData.getString("pk_rankName");
                    int resId = Application.getInstance().getResources().getIdentifier("rank_" + rankName, "string", Application.getInstance().getPackageName());
                    if(resId != 0) {
                        return Application.getInstance().getResources().getString(resId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached only when no row both matched and had a resource; an error is logged and a fixed
        // placeholder title is returned instead of null.
        KaErrorLog.getSharedInstance().logError("get_rank_error","didn't find the rank text");

        return "Error Title";
    }

    /**
     * Chooses the default name by feature flag at each call, so the result can differ between
     * calls when the random-name feature is on.
     */
    public static String getDefaultsPlayerName() {
        if (FeatureManager.getInstance().isFeatureEnabled("randomUserName")) {
            return generateRandomPlayerName();
        } else {
            return getOldDefaultName();
        }
    }

    public static String getOldDefaultName() {
        return "Player" + "Name";
    }

    private static String generateRandomPlayerName() {
        // Appends a number from 0 to 99999, for example Player4821, so defaults are not unique.
        return "Player" + new Random().nextInt(100000);
    }

    /**
     * Saves a default name the first time it is read, so the random default is chosen once and
     * then stays stable across calls and restarts.
     */
    public String getPlayerName(){

        if (!SaveDataManager.getInstance().contains("playerName")) {
            SaveDataManager.getInstance().saveString("playerName", UserDataManager.getDefaultsPlayerName());
        }

        return SaveDataManager.getInstance().loadString("playerName", "Player");
    }

    public int getPlayerIcon(){
        return SaveDataManager.getInstance().loadInt("playerIcon", 0);
    }

    /**
     * Global games started across all modes; per-mode totals live in GameModeRecordData.
     */
    public int getTotalGame(){
        return SaveDataManager.getInstance().loadInt("totalGame", 0);
    }

    public int getWinGame(){
        return SaveDataManager.getInstance().loadInt("winGame", 0);
    }

    /**
     * Global started-but-not-won count, refreshed from the global totals only when a loss is
     * detected or on reset.
     */
    public int getWinDiff(){
        return SaveDataManager.getInstance().loadInt("winDiff", 0);
    }

    /*
    ****  start of user activity
     */

    private void setTotalGame2(int value){
        SaveDataManager.getInstance().saveInt("totalGame", value);
    }

    private void setWinGame2(int value){
        SaveDataManager.getInstance().saveInt("winGame", value);
    }

    private void setWinDiff(int value){
        SaveDataManager.getInstance().saveInt("winDiff", value);
    }

    public int getLoseGame() {
        // Losses are reported as the stored win difference, not counted on their own.
        return getWinDiff();
    }

    /**
     * Counts cards not yet on foundations, assuming 13 per foundation pile. Example: 4 foundations
     * holding 30 cards give 52 - 30 = 22 left; 8 foundations start from 104.
     */
    public int getCardLeft(GamePlayHandler gamePlayHandler) {
        GameTable table = gamePlayHandler.getGameTable();
        // 13 cards per foundation pile
        int totalCard = table.getNumberOfFoundations() * 13;
        for (int i = 0 ; i < table.getNumberOfFoundations() ; ++i) {
            totalCard -= table.getPile(SlotType.Foundation, i).size();
        }
        return totalCard;
    }

    private void setInAppPurchaseHistory(String value){
        SaveDataManager.getInstance().saveString("IapHistory", value);
    }

    /**
     * Stores the whole JSON as text under one key, replacing the earlier history rather than
     * merging with it.
     */
    public void savePurchaseHistory(JSONObject data){
        setInAppPurchaseHistory(data.toString());
    }

    /**
     * Any parse failure of the stored text, including a missing entry, yields a new empty
     * JSONObject, so callers never get null.
     */
    public JSONObject loadPurchaseHistory(){
        try{
            JSONObject data = new JSONObject(getInAppPurchaseHistory());
            return data;
        }catch (Exception e){

        }
        return new JSONObject();
    }

    public String getInAppPurchaseHistory(){
        return SaveDataManager.getInstance().loadString("IapHistory", "");
    }

    /**
     * Stored in epoch milliseconds, unlike LastDayOfPlaying which holds a whole-day index.
     */
    private void setDayOfStarting(long value){
        SaveDataManager.getInstance().saveLong("DayOfStarting", value);
    }

    public long getDayOfStarting(){
        return SaveDataManager.getInstance().loadLong("DayOfStarting", 0l);
    }

    private void setLastDayOfPlaying(long value){
        SaveDataManager.getInstance().saveLong("LastDayOfPlaying", value);
    }

    /**
     * Whole days since the epoch, as computed in updatePlayerGameTime.
     */
    public long getLastDayOfPlaying(){
        return SaveDataManager.getInstance().loadLong("LastDayOfPlaying", 0l);
    }

    private void setDayOfPlaying(int value){
        SaveDataManager.getInstance().saveInt("DayOfPlaying", value);
    }

    /**
     * Count of distinct days the player has played, raised at most once per day index by
     * updatePlayerGameTime.
     */
    public int getDayOfPlaying(){
        return SaveDataManager.getInstance().loadInt("DayOfPlaying", 0);
    }

    public boolean hasUnlimitedRevive() {
        // Active while the stored end time, in milliseconds, is still in the future; the default
        // end of 0 means never active.
        return System.currentTimeMillis() < getUnlimitedReviveEndTime();
    }
    public void activateNoAds(){
        setHasNoAds(true);
    }

    public void deactivateNoAds() {
        setHasNoAds(false);
    }

    public void addMembershipPoint() {
        addMembershipPoint(1);
    }

    /**
     * Sets the level from the integer part and the progress from the fraction. Example, with a
     * level maximum of 200: 3.5 gives level 3 and 100 experience. The lifetime total is not
     * changed.
     */
    public void setLevel(float levelState) {
        setCurrentExperience(0);
        int level = (int) levelState;
        setLevelValue(level);
        // Uses the new level's maximum, since setLevelValue has already run; the cast truncates
        // toward zero.
        int levelExp = (int)(getCurrentLevelExperienceMax() * (levelState - level));
        // keep experience strictly below the level maximum
        setCurrentExperience(levelExp == getCurrentLevelExperienceMax() ? levelExp - 1 : levelExp);
    }

    public class SimpleRecordData {
        /**
         * Marks a daily-challenge slot that has never been saved; loads use it as the default so
         * the update code can tell first results from later ones.
         */
        public static final int DEFAULT_VALUE = -1;
        public int score;
        public int firstScore;
        public int move;
        public int firstMove;
        public long time;
        public long firstTime;

        /**
         * The first-result fields stay 0 here; only updateDailyChallengeRecord sets them, and
         * saveDailyChallengeRecord writes only score, move and time.
         */
        public SimpleRecordData(int score, int move, long time) {
            this.score = score;
            this.move = move;
            this.time = time;
        }
    }

    /**
     * Per-mode statistics view; every key it uses starts with the mode's value, so each mode's
     * data is kept apart in the same store. Calls to getWinGame, getTotalGame and similar inside
     * this class resolve to the per-mode versions, not the global ones of the outer class.
     */
    public class GameModeRecordData{
        GamePlayMode mode;
        GameModeRecordData(GamePlayMode mode){
            this.mode = mode;
        }

        /**
         * Keeps the best result per challenge day: highest score, shortest time and fewest moves.
         * Example: stored score 500 and new 650 keeps 650; stored time 120000 and new 90000 keeps
         * 90000. A negative day index records nothing.
         */
        private void updateDailyChallengeRecord(long gameTime, int move, int score, int dayIndex) {
            if(dayIndex < 0) {
                return;
            }
            SimpleRecordData data = getDailyChallengeRecordData(dayIndex);

            // An unset slot takes the new value outright, since comparing against the -1 default
            // would let any score win but no time or move win.
            if (data.score == SimpleRecordData.DEFAULT_VALUE) {
                data.score = score;
                data.firstScore = score;
            } else if (data.score < score) {
                data.score = score;
            }

            if (data.time == SimpleRecordData.DEFAULT_VALUE) {
                data.time = gameTime;
                data.firstTime = gameTime;
            } else if (data.time > gameTime) {
                data.time = gameTime;
            }

            if (data.move == SimpleRecordData.DEFAULT_VALUE) {
                data.move = move;
                data.firstMove = move;
            } else if (data.move > move) {
                data.move = move;
            }

            // Saved every time, even when no field improved.
            saveDailyChallengeRecord(dayIndex, data);
        }

        private void saveDailyChallengeRecord(int dayIndex, SimpleRecordData data) {
            // Keys combine mode value, field name and day index, so each mode has its own best per
            // day.
            SaveDataManager.getInstance().saveInt(mode.getValue() + "dailyChallengeScoreRecord" + dayIndex, data.score);
            SaveDataManager.getInstance().saveInt(mode.getValue() + "dailyChallengeMoveRecord" + dayIndex, data.move);
            SaveDataManager.getInstance().saveLong(mode.getValue() + "dailyChallengeTimeRecord" + dayIndex, data.time);
        }

        /**
         * Infers a loss when this mode's started games minus wins exceed the stored losses, then
         * resets the streak, notifies the special-event manager and moves the loss count up to
         * match, so the same game is not counted twice.
         */
        boolean detectLoss() {
            if(getTotalGame() - getWinGame() > getLoseGame()){
                setCurrentWinningStreak(0);
                SpecialEventManager.getInstance().onGameLose();
                setLoseGame(getTotalGame() - getWinGame());
                return true;
            }
            return false;
        }

        void startNewGame() {
            // Increments the per-mode start counter kept under its own key.
            setTotalGameStart(getTotalGameStart()+1);
            recordsByMode.get(GamePlayManager.getInstance().getCurrentGameMode().getValue());
        }

        /**
         * Must run before setWinGame raises the win count, because each running average uses the
         * old count n as (n * avg + x) / (n + 1). Example: 3 wins averaging 100 s and a 140 s win
         * give (300 + 140) / 4 = 110 s. The time average uses long division and truncates; the
         * move and score averages are floats.
         */
        void updateWinStats(GameRecorder recorder) {
            long gameTime = recorder.getGameTime();
            int move = recorder.getMove();
            int score = recorder.getScore();
            boolean isUndo = recorder.getUndoUsed() > 0 ;
            // The stored defaults are Long.MIN_VALUE and Long.MAX_VALUE, so the first win always
            // sets both the longest and shortest time.
            if (gameTime > getLongestFinishTime()) {
                setLongestFinishTime(gameTime);
            }
            if (gameTime < getShortestFinishTime()) {
                setShortestFinishTime(gameTime);
            }
            long average = (getWinGame() * getAverageFinishTime() + gameTime)/(getWinGame() + 1);
            setAverageFinishTime(average);

            if (move > getMostMove()) {
                setMostMove(move);
            }
            // Fewest and most moves start from Integer.MAX_VALUE and Integer.MIN_VALUE, so the
            // first win sets both.
            if (move < getFewestMove()) {
                setFewestMove(move);
            }
            float averageMove = (getWinGame() * getAverageMove() + move)/(getWinGame() + 1);
            setAverageMove(averageMove);

            if (score > getHighestScore()) {
                setHighestScore(score);
            }
            float averageScore = (getWinGame() * getAverageScore() + score)/(getWinGame() + 1);
            setAverageScore(averageScore);

            setWinGame(getWinGame() + 1);
            // The streak grows per win and is reset to 0 only by detectLoss and clearRecords.
            setCurrentWinningStreak(getCurrentWinningStreak() + 1);
            if (getCurrentWinningStreak() > getLongestWinningStreak()) {
                setLongestWinningStreak(getCurrentWinningStreak());
            }
            // Counts as undo-free only when the recorder shows zero undos.
            if(!isUndo){
                setWinWithoutUndo(getWinWithoutUndo()+1);
            }
        }

        /**
         * Restores each record to the default its getter uses, so a cleared mode reads the same as
         * a never-played one; resetting the streak also notifies the achievement manager with 0.
         */
        void clearRecords() {
            setShortestFinishTime(getShortestFinishTimeDefault());
            setLongestFinishTime(getLongestFinishTimeDefault());
            setAverageFinishTime(0l);
            setFewestMove(getFewestMoveDefault());
            setMostMove(getMostMoveDefault());
            setAverageMove(0);
            setHighestScore(getHighestScoreDefault());
            setAverageScore(0);
            setCurrentWinningStreak(0);
            SpecialEventManager.getInstance().onGameLose();
            setLongestWinningStreak(0);
            setWinWithoutUndo(0);
            setWinGame(0);
            setTotalGame(0);
            setTotalGameStart(0);
            setLoseGame(0);
        }

        public void setWinGame(int value){
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_win_game", value);
        }

        public int getWinGame(){
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_win_game", 0);
        }

        public void setLoseGame(int value){
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_lose_game", value);
        }

        public int getLoseGame() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_lose_game", 0);
        }

        public void setTotalGame(int value){
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_total_game", value);
        }

        public int getTotalGame() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_total_game", 0);
        }

        public void setTotalGameStart(int value){
            // This start counter is stored under the key shown, shared with nothing else in this
            // class.
            SaveDataManager.getInstance().saveInt(mode.getValue() + "dailyChallengeFirstMoveRecord", value);
        }

        public int getTotalGameStart() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "dailyChallengeFirstMoveRecord", 0);
        }

        public void setWinWithoutUndo(int value){
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_win_without_undo", value);
        }

        public int getWinWithoutUndo() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_win_without_undo", 0);
        }

        public int getHighestScore() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_highest_score", 0);
        }

        public void setHighestScore(int value) {
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_highest_score", value);
        }

        public long getShortestFinishTime() {
            // Falls back to Long.MAX_VALUE so any real time is shorter.
            return SaveDataManager.getInstance().loadLong(mode.getValue() + "data_shortest_time", getShortestFinishTimeDefault());
        }

        public void setShortestFinishTime(long time){
            SaveDataManager.getInstance().saveLong(mode.getValue() + "data_shortest_time", time);
        }

        public long getLongestFinishTime() {
            return SaveDataManager.getInstance().loadLong(mode.getValue() + "data_longest_time", getLongestFinishTimeDefault());
        }

        public void setLongestFinishTime(long time){
            SaveDataManager.getInstance().saveLong(mode.getValue() + "data_longest_time", time);
        }

        public int getFewestMove() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_fewest_move", getFewestMoveDefault());
        }

        public void setFewestMove(int value) {
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_fewest_move", value);
        }

        public int getMostMove() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_most_move", getMostMoveDefault());
        }

        public void setMostMove(int value){
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_most_move", value);
        }

        public long getAverageFinishTime() {
            return SaveDataManager.getInstance().loadLong(mode.getValue() + "data_average_time", 0);
        }

        public void setAverageFinishTime(long value){
            SaveDataManager.getInstance().saveLong(mode.getValue() + "data_average_time", value);
        }

        public float getAverageScore() {
            return SaveDataManager.getInstance().loadFloat(mode.getValue() + "data_average_score", 0);
        }

        public void setAverageScore(float value){
            SaveDataManager.getInstance().saveFloat(mode.getValue() + "data_average_score", value);
        }

        public float getAverageMove() {
            return SaveDataManager.getInstance().loadFloat(mode.getValue() + "data_average_move", 0);
        }

        public void setAverageMove(float value){
            SaveDataManager.getInstance().saveFloat(mode.getValue() + "data_average_move", value);
        }

        public int getLongestWinningStreak() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_longest_streak", 0);
        }

        /**
         * Every change, including resets to 0, is passed on to the achievement manager.
         */
        public void setCurrentWinningStreak(int value) {
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_current_streak", value);
            GoogleAchievementManager.getInstance().onWinStreakChanged(value);
        }

        public int getCurrentWinningStreak() {
            return SaveDataManager.getInstance().loadInt(mode.getValue() + "data_current_streak", 0);
        }

        public void setLongestWinningStreak(int value){
            SaveDataManager.getInstance().saveInt(mode.getValue() + "data_longest_streak", value);
        }

        /**
         * Missing entries come back as DEFAULT_VALUE, which updateDailyChallengeRecord treats as
         * unset.
         */
        public SimpleRecordData getDailyChallengeRecordData(int challengeIndex) {
            int score = SaveDataManager.getInstance().loadInt(mode.getValue() + "dailyChallengeScoreRecord" + challengeIndex, SimpleRecordData.DEFAULT_VALUE);
            int move = SaveDataManager.getInstance().loadInt(mode.getValue() + "dailyChallengeMoveRecord" + challengeIndex, SimpleRecordData.DEFAULT_VALUE);
            long time = SaveDataManager.getInstance().loadLong(mode.getValue() + "dailyChallengeTimeRecord" + challengeIndex, SimpleRecordData.DEFAULT_VALUE);
            return new SimpleRecordData(score, move, time);
        }
    }

    public GameModeRecordData getCurrentGameModeRecordData() {
        // Picks the record by the mode in SettingManager; may return null if that mode was not
        // registered in init.
        return recordsByMode.get(SettingManager.getInstance().getCurrentGamePlayMode().getValue());
    }

    public GameModeRecordData getGameModeRecordData(GamePlayMode mode) {
        return recordsByMode.get(mode.getValue());
    }

    /**
     * Counts the win globally, then updates the daily-challenge best for the play date, then the
     * per-mode records.
     */
    private void recordWin(GameRecorder recorder){
        setWinGame2(getWinGame() + 1);

        getCurrentGameModeRecordData().updateDailyChallengeRecord(recorder.getGameTime(), recorder.getMove(), recorder.getScore(),
                DailyChallengeManager.getInstance().getPlayDate());
        getCurrentGameModeRecordData().updateWinStats(recorder);
    }


    /**
     * Has side effects when true: the streak resets and the per-mode loss count is raised, so
     * repeated calls return true only once per unrecorded loss.
     */
    public boolean checkLoseGame() {
        return getCurrentGameModeRecordData().detectLoss();
    }

    public long getShortestFinishTimeDefault(){
        // Sentinels for records with no wins yet; a maximum default means any real value is
        // smaller, and a minimum default means any real value is larger.
        return Long.MAX_VALUE;
    }

    public long getLongestFinishTimeDefault(){
        return Long.MIN_VALUE;
    }

    public int getFewestMoveDefault(){
        return Integer.MAX_VALUE;
    }

    public int getMostMoveDefault(){
        return Integer.MIN_VALUE;
    }

    public float getAverageScoreDefault(){
        return 0;
    }

    public int getHighestScoreDefault(){
        return 0;
    }

    /**
     * Clears every registered mode, skipping indices with no record, then the global counters, and
     * dispatches ResetStatsEvent last so listeners read zeroed values.
     */
    public void reset() {
        for (int i = 0 ; i < GamePlayMode.values().length ; i++) {
            if(recordsByMode.get(i) != null) {
                recordsByMode.get(i).clearRecords();
            }
        }
        setWinGame2(0);
        setTotalGame2(0);
        setWinDiff(0);
        EagerEventDispatcher.dispatch(new ResetStatsEvent());
    }

    private void extendUnlimitedRevive(long timeInMillis) {
        // Extends from now if the revive time has expired, or from the current end if still
        // active. Example: an end 2 days ahead plus 1 day gives 3 days ahead.
        setUnlimitedReviveEndTime(Math.max(System.currentTimeMillis(), getUnlimitedReviveEndTime()) + timeInMillis);
    }

    private void setUnlimitedReviveEndTime(long endTimeInMillis) {
        SaveDataManager.getInstance().saveLong("UnlimitedReviveEndTime", endTimeInMillis);
    }

    public long getUnlimitedReviveEndTime() {
        return SaveDataManager.getInstance().loadLong("UnlimitedReviveEndTime", 0);
    }

    public int getReviveAccept(){
        return SaveDataManager.getInstance().loadInt("reviveAccept", 0);
    }

    private void setReviveAccept(int value){
        SaveDataManager.getInstance().saveInt("reviveAccept", value);
    }

    public void increaseReviveAccept() {
        setReviveAccept(getReviveAccept() + 1);
    }

    public int getTotalWatchedVideoAds(){
        // Writes 0 when the key is absent so the entry exists after the first read.
        if (!SaveDataManager.getInstance().contains("totalWatchedVideoAds"))
            SaveDataManager.getInstance().saveInt("totalWatchedVideoAds", 0);
        return SaveDataManager.getInstance().loadInt("totalWatchedVideoAds", 0);
    }

    public int getReviveFail(){
        return SaveDataManager.getInstance().loadInt("reviveFail", 0);
    }

    private void setReviveFail(int value){
        SaveDataManager.getInstance().saveInt("reviveFail", value);
    }

    public void increaseReviveFail() {
        setReviveFail(getReviveFail() + 1);
    }

    public int getReviveShow(){
        return SaveDataManager.getInstance().loadInt("reviveShow", 0);
    }

    private void setReviveShow(int value){
        SaveDataManager.getInstance().saveInt("reviveShow", value);
    }

    public void increaseReviveShow() {
        setReviveShow(getReviveShow() + 1);
    }

    public float getTotalPurchaseValue(){
        return SaveDataManager.getInstance().loadFloat("totalPurchase", 0);
    }

    public void setTotalPurchasedAmount(float purchaseIapCost) {
        SaveDataManager.getInstance().saveFloat("totalPurchase", purchaseIapCost);
    }

    public void addUnlimitedReviveByDay(int num) {
        // Converts days to milliseconds with DAY_IN_MILLIS before extending.
        extendUnlimitedRevive(num * DateUtils.DAY_IN_MILLIS);
    }

    public int getUnlimitedReviveDays() {
        // Whole days remaining, rounded down, plus one, so 1.5 days left reads as 2.
        return (int)((getUnlimitedReviveEndTime() - System.currentTimeMillis())/DateUtils.DAY_IN_MILLIS) + 1;
    }

    public void setPlayerName(String name) {
        // Marks a deliberate rename; setRandomPlayerName leaves the flag as it was.
        SaveDataManager.getInstance().saveBoolean("hasChangedName", true);
        SaveDataManager.getInstance().saveString("playerName", name);
    }

    public void setRandomPlayerName() {
        SaveDataManager.getInstance().saveString("playerName", getDefaultsPlayerName());
    }

    public void setPlayerIcon(int index){
        SaveDataManager.getInstance().saveInt("playerIcon", index);
        // Notifies the achievement manager after the icon index is saved.
        GoogleAchievementManager.getInstance().onSkinChanged();
    }

    public boolean hasChangedPlayerName() {
        return SaveDataManager.getInstance().loadBoolean("hasChangedName", false);
    }

    public int getMembershipPoint(){
        return SaveDataManager.getInstance().loadInt("MembershipPoint", 0);
    }

    public void setMembershipPoint(int value){
        SaveDataManager.getInstance().saveInt("MembershipPoint", value);
    }

    /**
     * Does nothing when the membership feature is off, so points stop growing then.
     */
    public void addMembershipPoint(int value){
        if(FeatureManager.getInstance().isFeatureEnabled("useMembership")){
            setMembershipPoint(getMembershipPoint() + value);
        }

    }

    public void setShowMembershipPopup(boolean value){
        if(FeatureManager.getInstance().isFeatureEnabled("useMembership")){
            showMembershipPopup = value;
        }else{
            showMembershipPopup = false;
        }

    }

    public boolean isShowMembershipPopup(){
        return showMembershipPopup;
    }

    /**
     * Sets the start date once, on the first call. The day index is whole UTC days since the
     * epoch; when it differs from the stored index by at least one, that index is stored and the
     * days-played count goes up once. The first call counts day 1 since the stored index starts at
     * 0.
     */
    public void updatePlayerGameTime() {
        if (getDayOfStarting() == 0) {
           setDayOfStarting(System.currentTimeMillis());
        }

        long currentDay = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        if (currentDay - getLastDayOfPlaying() >= 1) {
            setLastDayOfPlaying(currentDay);
            setDayOfPlaying(getDayOfPlaying() + 1);
            AnalyticsManager.getInstance().logDayOfPlayingChange();
        }
    }

    /**
     * Maps days played to a stage: under 2 first, 2 second, 3 to 6 third, 7 to 13 fourth, 14 to 27
     * fifth, 28 or more sixth.
     */
    public LifetimeStageEnum getDatePast() {
        if(getDayOfPlaying() < 2)
            return LifetimeStageEnum.FirstStage;
        if(getDayOfPlaying() < 3)
            return LifetimeStageEnum.SecondStage;
        if(getDayOfPlaying() < 7)
            return LifetimeStageEnum.ThirdStage;
        if(getDayOfPlaying() < 14)
            return LifetimeStageEnum.ForthStage;
        if(getDayOfPlaying() < 28)
            return LifetimeStageEnum.FifthStage;
        return LifetimeStageEnum.SixthStage;
    }

    /**
     * Uses the same loop as gainExperience, so the cap, also read from config, can stop the
     * conversion with experience still above the maximum.
     */
    @Override
    protected void onConfigUpdated() {
        // When a config update lowers a level maximum, experience already at or above it turns
        // into level-ups.
        while(!hasReachedLevelCap() && getCurrentExperience() >= getCurrentLevelExperienceMax()){
            advanceLevel();
        }
    }


    /**
     * Stores the time on every callback, whatever the availability and sign-in flags are; a server
     * time of -1 triggers the device-clock fallback.
     */
    @Override
    public void onGoogleAccountDataFetched(boolean isAvailable, boolean isSignedIn, GoogleAccountData data) {
        // prefer server time, fall back to the device clock
        long referenceTime = EagerServerTimeHandler.currentTime();
        long timestamp = referenceTime;
        if(referenceTime == -1) {
            timestamp = (new Date()).getTime();
        }

        SaveDataManager.getInstance().saveLong("lastGoogleLogin", timestamp);
    }

    public interface LevelUpListener {
        void OnLevelUp();
    }

 }
