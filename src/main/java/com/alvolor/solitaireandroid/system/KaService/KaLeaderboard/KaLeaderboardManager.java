/*
 * Encodes game mode, leaderboard type and either a date or a seed into one integer stage number,
 * keeps the player's local best per stage, and uploads or fetches scores through the add and
 * get-by-stage services. uploadRecord is the entry point after a game: it stops early for
 * impossible records or when the illegal flag is set, then submits score, time and moves to the
 * normal boards, to seed boards when the seed qualifies, and to daily boards during a daily
 * challenge. Each submit first updates the saved best under stageNumber + "StageBest", which
 * createSelfRow reads back when the server returns no row for this device. getInstance hands out
 * one lazily created shared instance.
 */
package com.alvolor.solitaireandroid.system.KaService.KaLeaderboard;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GameRecorder;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.PreMadeManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.tools.DebugTool;

import java.util.List;

public class KaLeaderboardManager {

    private static KaLeaderboardManager instance;
    /**
     * Exclusive upper bound for seeds that uploadRecord accepts, and the offset convertSeedNumber
     * adds to pre-made deck ids, so deck-based seeds start at this value.
     */
    public final static int MAX_SEED = 523288;
    /**
     * Passed as the date for non-challenge games; any negative date leaves the day index at 0 in
     * convertStageNumberWithChallenge.
     */
    public final static int NORMAL_GAME_INDEX = -1;

    /**
     * Date-time parsed from text shaped "year-month-day hour:minute:second" (one space, dashes,
     * colons), used by the parser to break score ties; missing parts throw
     * ArrayIndexOutOfBoundsException and non-numeric parts NumberFormatException.
     */
    static class SimpleDate {
        private int year;
        private int month;
        private int day;
        private int hour;
        private int minute;
        private int second;
        SimpleDate(String date) {
            String[] dateAndTime = date.split(" ");
            String[] dateSplit = dateAndTime[0].split("-");
            String[] timeSplit = dateAndTime[1].split(":");

            year = Integer.parseInt(dateSplit[0]);
            month = Integer.parseInt(dateSplit[1]);
            day = Integer.parseInt(dateSplit[2]);

            hour = Integer.parseInt(timeSplit[0]);
            minute = Integer.parseInt(timeSplit[1]);
            second = Integer.parseInt(timeSplit[2]);
        }

        /**
         * Compares field by field from year down to second and returns at the first difference; a
         * negative result means this date is earlier.
         */
        int compareTo(SimpleDate target) {
            int value = Integer.compare(year, target.year);
            if (value != 0) return value;

            value = Integer.compare(month, target.month);
            if (value != 0) return value;

            value = Integer.compare(day, target.day);
            if (value != 0) return value;

            value = Integer.compare(hour, target.hour);
            if (value != 0) return value;

            value = Integer.compare(minute, target.minute);
            if (value != 0) return value;

            value = Integer.compare(second, target.second);
            return value;
        }
    }

    /**
     * One leaderboard entry: number is the 1-based rank set by the parser, isSelf marks rows whose
     * uid matches this device, and date is filled only for rows parsed from server text.
     */
    public static class LeaderboardRow {
        SimpleDate date;
        public String name;
        public int score;
        public int number;
        public boolean isSelf;


        /**
         * Copies name, score, rank and isSelf but leaves date as it was; a null row changes
         * nothing. fetchLeaderboard uses it to fill the nameless self row in place, so the list
         * keeps the same object.
         */
        public void set(LeaderboardRow row) {
            if (row == null) return;
            this.name = row.name;
            this.score = row.score;
            this.number = row.number;
            this.isSelf = row.isSelf;
        }
    }

    public enum SortOrder {
        ASCENDING("asc"),
        DESCENDING("desc");

        /**
         * Returned by toString and sent as the order parameter by KaLeaderboardServiceAdd.
         */
        private final String text;

        SortOrder(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Reads date as year*10000 + month*100 + day, shifts the year, then gives each month 32 slots
     * and each year 384 (12 times 32), so distinct dates get distinct indices. Example: 250315
     * gives year 25, month 3, day 15; year becomes 6 and the index is 6*384 + 2*32 + 14 = 2382.
     */
    private static int dateToDayIndex(int date) {
        int year = date / 10000;
        int month = (date / 100) % 100;
        int day = date % 100;


        year -= 19;

        int totalDay = year * 384 + (month-1) * 32 + (day-1);

        return totalDay;
    }

    /**
     * Packs type into bits 0-5, mode into bits 6-11 and the day index from bit 12 up, then adds 1;
     * a negative date keeps the day index at 0. The assertions hold each part in its range, so the
     * sum stays a positive int. Example: mode ordinal 2, type Time (ordinal 1), date -1 gives 128
     * + 1 + 0 + 1 = 130; with day index 2382 it gives 2382*4096 + 130 = 9756802.
     */
    public static int convertStageNumberWithChallenge(GamePlayMode mode, int date, LeaderboardType type) {
        int totalDay = 0;

        if (date > -1) {
            totalDay = dateToDayIndex(date);
        }
        DebugTool.assertion(mode.ordinal() < 1 << 6, "Mode is too many for leaderboard");
        DebugTool.assertion(type.ordinal() < 1 << 6, "Leaderboard type is too many for leaderboard");
        DebugTool.assertion(totalDay < 1 << 19, "Date is too large for leaderboard");

        int stageNumber = (mode.ordinal() << 6) + type.ordinal() + (totalDay << 12) + 1;
        Log.d("KaLeaderboardManager", "ConvertChallengeStageNumber: "+stageNumber);
        return stageNumber;
    }

    /**
     * Same bit layout with the seed in place of the day index and no +1, then negated, so seed
     * stage numbers are zero or negative while normal and daily ones are at least 1 for
     * non-negative day indices. Example: mode ordinal 0, type Move (ordinal 2), seed 5 gives -(0 +
     * 2 + 20480) = -20482.
     */
    private int convertSeedStageNumber(GamePlayMode mode, int seed, LeaderboardType type) {
        Log.d("KaLeaderboardManager", "mode: " + mode.name() + " | seed: " + seed + " | type: " + type.name());
        DebugTool.assertion(mode.ordinal() < 1 << 6, "Mode is too many for leaderboard");
        DebugTool.assertion(type.ordinal() < 1 << 6, "Leaderboard type is too many for leaderboard");
        DebugTool.assertion(seed < 1 << 19, "Date is too large for leaderboard");

        int stageNumber = -((mode.ordinal() << 6) + type.ordinal() + (seed << 12));
        Log.d("KaLeaderboardManager", "ConvertSeedStageNumber: "+stageNumber);
        return stageNumber;
    }

    /**
     * Example: deck id 7 becomes 523288 + 7 = 523295.
     */
    public static int convertSeedNumber(int seed) {
        int riggedSeed = MAX_SEED + seed;
        Log.d("KaLeaderboardManager", "convert seed number: " + riggedSeed);
        return riggedSeed;
    }

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private KaLeaderboardManager() {
    }

    /**
     * Each type carries the order used both for the local best in submitScore and for ranking in
     * the parser: Score and FirstScore rank higher values first, Time and Move lower values first.
     */
    public enum LeaderboardType {
        Score(SortOrder.DESCENDING),
        Time(SortOrder.ASCENDING),
        Move(SortOrder.ASCENDING),
        FirstScore(SortOrder.DESCENDING),
        ;

        private final SortOrder sortOrder;

        LeaderboardType(SortOrder order) {
            this.sortOrder = order;
        }

        public SortOrder getSortOrder() {
            return sortOrder;
        }
    }

    /**
     * Builds the self row from local data only: current player name and the saved best for this
     * stage, or -1 when none is saved; number and date stay unset.
     */
    private LeaderboardRow createSelfRow(int stageNumber) {
        LeaderboardRow row = new LeaderboardRow();
        row.name = UserDataManager.getInstance().getPlayerName();
        row.isSelf = true;
        row.score = SaveDataManager.getInstance().loadInt(stageNumber + "StageBest", -1);
        return row;
    }

    /**
     * True after setIllegalLeaderboard(true); while set, uploadRecord submits nothing.
     */
    private boolean isLeaderboardIllegal() {
        return UserDefaults.getBoolean("IllegalLeaderboard", false);
    }

    /**
     * Starts a background request and reports the parsed list to completionListener; the parser
     * puts the self row at index 0, which is why the handler reads get(0).
     */
    private void fetchLeaderboard(int stageNumber, SortOrder sortOrder, CompletionListener completionListener) {
        KaLeaderboardServiceGetByStage serviceGetByStage = new KaLeaderboardServiceGetByStage(stageNumber, sortOrder);

        final int stageNum = stageNumber;
        serviceGetByStage.resultHandler = new ServiceQueryResultHandler<List<LeaderboardRow>>() {
            @Override
            public void onComplete(QueryResult result) {
                try {
                    Log.d("KaLeaderboardManager", "Get onComplete");
                    // A self row without a name means no server line matched this device and no
                    // stage number was read; it is filled from the local best in place.
                    LeaderboardRow self = ((List<LeaderboardRow>) result.resultObject).get(0);
                    if (self.name == null) {
                        self.set(selfRowForStage(KaLeaderboardManager.this, stageNum));
                    }
                    //Update self name in case of update player name
                    self.name = UserDataManager.getInstance().getPlayerName();

                    for (LeaderboardRow row : (List<LeaderboardRow>) result.resultObject) {
                        Log.d("KaLeaderboardManager", "#" + row.number + " | Name: " + row.name + " | score: " + row.score + " | isSelf: " + row.isSelf);
                    }
                    completionListener.onComplete(result.resultObject);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                Log.d("KaLeaderboardManager", "Get onFail: ");
                if (error != null) {
                    Log.d("KaLeaderboardManager", "Error Message: " + error.getMessage() + "\n" + DebugTool.getCallStackString(error.getStackTrace()));
                }
                // Forwards the error, which may be null, with no result.
                completionListener.onFail(error, null);
            }
        };
        serviceGetByStage.executeOnBackground();
    }

    /**
     * Static route to createSelfRow, used by the anonymous handler in fetchLeaderboard.
     */
    static LeaderboardRow selfRowForStage(KaLeaderboardManager manager, int stageNumber) {
        return manager.createSelfRow(stageNumber);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the inner null check lets
     * threads that waited skip creation.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("GoogleLeaderboardManager");
            instance = new KaLeaderboardManager();
            ManagerInstantiateRecorder.finishInitialization("GoogleLeaderboardManager");
        }
    }

    /**
     * Checks without locking first and only takes the synchronized path while no instance exists.
     */
    public static KaLeaderboardManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Keeps the local best: for ascending types a lower score replaces it, for descending a higher
     * one, and the first score is stored as is. Example: saved Time 120, new 100 saves 100, new
     * 150 keeps 120. The score is uploaded whether or not it beat the saved best.
     */
    private void submitScore(int stageNumber, int score, SortOrder sortOrder) {
        SaveDataManager saveDataManager = SaveDataManager.getInstance();
        if (saveDataManager.contains(stageNumber + "StageBest")) {
            int saveScore = saveDataManager.loadInt(stageNumber + "StageBest", 0);
            if (sortOrder == SortOrder.ASCENDING) {
                if (score < saveScore) {
                    saveDataManager.saveInt(stageNumber + "StageBest", score);
                }
            } else {
                if (score > saveScore) {
                    saveDataManager.saveInt(stageNumber + "StageBest", score);
                }
            }
        } else {
            saveDataManager.saveInt(stageNumber + "StageBest", score);
        }

        (new KaLeaderboardServiceAdd(stageNumber, score, sortOrder)).executeOnBackground();
    }

    /**
     * The same date value given to uploadRecord's daily branch yields the same stage number here,
     * so reads and writes meet on one board.
     */
    public void getDailyLeaderboard(GamePlayMode mode, int date, LeaderboardType type, CompletionListener<List<LeaderboardRow>> completionListener) {
        int stageNumber;
        stageNumber = convertStageNumberWithChallenge(mode, date, type);
        fetchLeaderboard(stageNumber, type.getSortOrder(), completionListener);
    }

    /**
     * The cast keeps only the seed's low 32 bits; pass the same value uploadRecord used, including
     * the MAX_SEED offset for pre-made decks.
     */
    public void getSeedStageLeaderboard(GamePlayMode mode, long seed, LeaderboardType type, CompletionListener<List<LeaderboardRow>> completionListener) {
        int stageNumber = convertSeedStageNumber(mode, (int)seed, type);
        fetchLeaderboard(stageNumber, type.getSortOrder(), completionListener);
    }

    /**
     * Stored and synchronized right away; isLeaderboardIllegal reads it on every upload.
     */
    public void setIllegalLeaderboard(boolean value) {
        UserDefaults.putBoolean("IllegalLeaderboard", value);
        UserDefaults.synchronize();
    }

    public void uploadRecord(GamePlayHandler gamePlayHandler) {
        GameRecorder recorder = gamePlayHandler.getRecorder();
        GamePlayMode mode = recorder.getGameMode();
        // With the feature on and an impossible record, the record is logged and no board, normal,
        // seed or daily, receives anything.
        if(FeatureManager.getInstance().isFeatureEnabled("blockImpossibleLeaderboard") && recorder.checkImpossible()) {
            recorder.logImpossibleRecorder();
            return;
        }

        if (!isLeaderboardIllegal()) {
            LeaderboardType type = LeaderboardType.Score;
            int stageNumber = convertStageNumberWithChallenge(mode, NORMAL_GAME_INDEX, type);
            submitScore(stageNumber, recorder.getScore(), type.getSortOrder());

            type = LeaderboardType.Time;
            stageNumber = convertStageNumberWithChallenge(mode, NORMAL_GAME_INDEX, type);
            // Game time is truncated to int before it is submitted.
            submitScore(stageNumber, (int) recorder.getGameTime(), type.getSortOrder());

            type = LeaderboardType.Move;
            stageNumber = convertStageNumberWithChallenge(mode, NORMAL_GAME_INDEX, type);
            submitScore(stageNumber, recorder.getMove(), type.getSortOrder());

            // Seed boards take only non-random games whose current seed lies in 0 to MAX_SEED-1;
            // pre-made games swap the seed for the offset deck id, so for non-negative deck ids
            // they land at MAX_SEED or above and never collide with plain seeds.
            if (gamePlayHandler.getSeedType() != SeedType.Random && gamePlayHandler.getCurrentSeed() < KaLeaderboardManager.MAX_SEED
                    && gamePlayHandler.getCurrentSeed() >=0 ) {
                int seedValue;
                if (gamePlayHandler.getSeedType() == SeedType.PreMade) {
                    // The deck is looked up for the mode selected in settings, not the recorder's
                    // mode.
                    GamePlayMode currentMode = SettingManager.getInstance().getCurrentGamePlayMode();
                    int deckInt = PreMadeManager.getInstance().getDeckId(PreMadeManager.getInstance().getCurrentDeck(currentMode));
                    seedValue = KaLeaderboardManager.convertSeedNumber(deckInt);
                } else {
                    seedValue = (int) gamePlayHandler.getCurrentSeed();
                }

                Log.d("KaLeaderboardManager", "upload seed leaderboard: "+seedValue);
                type = LeaderboardType.Score;
                stageNumber = convertSeedStageNumber(mode, seedValue, type);
                submitScore(stageNumber, recorder.getScore(), type.getSortOrder());

                type = LeaderboardType.Time;
                stageNumber = convertSeedStageNumber(mode, seedValue, type);
                submitScore(stageNumber, (int) recorder.getGameTime(), type.getSortOrder());

                type = LeaderboardType.Move;
                stageNumber = convertSeedStageNumber(mode, seedValue, type);
                submitScore(stageNumber, recorder.getMove(), type.getSortOrder());
            }

            // Daily boards are keyed by the play date, so each date gets its own stage numbers.
            if (DailyChallengeManager.getInstance().isPlayingDailyChallenge()) {
                int date = DailyChallengeManager.getInstance().getPlayDate();
                Log.d("KaLeaderboardManager", "UploadChallengeDate: "+date);
                type = LeaderboardType.Score;
                stageNumber = convertStageNumberWithChallenge(mode, date, type);
                submitScore(stageNumber, recorder.getScore(), type.getSortOrder());

                type = LeaderboardType.Time;
                stageNumber = convertStageNumberWithChallenge(mode, date, type);
                submitScore(stageNumber, (int) recorder.getGameTime(), type.getSortOrder());

                type = LeaderboardType.Move;
                stageNumber = convertStageNumberWithChallenge(mode, date, type);
                submitScore(stageNumber, recorder.getMove(), type.getSortOrder());

                // FirstScore is submitted only when isFirstPlay reports true; the other daily
                // boards take every play.
                if (DailyChallengeManager.getInstance().isFirstPlay()) {
                    type = LeaderboardType.FirstScore;
                    stageNumber = convertStageNumberWithChallenge(mode, date, type);
                    submitScore(stageNumber, recorder.getScore(), type.getSortOrder());
                }
            }
        }
    }
}
