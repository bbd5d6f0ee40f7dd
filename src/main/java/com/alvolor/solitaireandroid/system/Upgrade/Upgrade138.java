/*
 * Runs a one-time migration that copies saved values from the legacy UserDefaults store into
 * SaveDataManager, often under new key names. upgrade runs upgradeUserData and then
 * upgradePlayerName, so the name check reads the migrated name. upgradeUserData sets saveKeyPrefix
 * first, because upgradeGameModeData reads it for the Klondike fallback keys. Each typed helper
 * copies a key only when the legacy store has it. A ClassCastException is sent to Crashlytics and
 * skipped, so one mistyped value does not stop the others. The legacy keys are read but never
 * removed here.
 */
package com.alvolor.solitaireandroid.system.Upgrade;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.save.SaveString;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.KaService.KaLeaderboard.KaLeaderboardManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Upgrade138 implements Upgrader {
    /**
     * Tag for every debug line this migration writes, one per key it tries.
     */
    private String logTag = "Upgrade138";
    /**
     * Legacy key prefix; null until upgradeUserData sets it.
     */
    private String saveKeyPrefix;

    public Upgrade138() {
    }

    /**
     * Same key name in both stores.
     */
    private void upgradeBoolean(String key) {
        upgradeBooleanAs(key, key);
    }

    /**
     * Missing keys are skipped without logging an error. A value of the wrong type is reported to
     * Crashlytics, and nothing is written to toKey.
     */
    private void upgradeBooleanAs(String key, String toKey) {
        Log.d(logTag, "upgrade: " + key + " to " + toKey);

        if (UserDefaults.contains(key)) {
            try {
                boolean value = UserDefaults.getBoolean(key);
                SaveDataManager.getInstance().saveBoolean(toKey, value);
            } catch (ClassCastException e) {
                CrashlyticsHelper.logException(e);
            }
        }
    }

    /**
     * Only Klondike records are moved. Each old key is the mode value, the record name and the
     * play date joined together. Each new key is the leaderboard stage id for that date and board
     * type, followed by StageBest. Score and move are copied as ints and time as a long.
     */
    private void upgradeDailyChallengeRecords(int date) {
        GamePlayMode gamePlayMode = GamePlayMode.Klondike;

        String oldDailyChallengeScoreRecordKey = gamePlayMode.getValue() + "dailyChallengeScoreRecord" + date;
        String newDailyChallengeScoreRecordKey = KaLeaderboardManager.convertStageNumberWithChallenge(gamePlayMode, date, KaLeaderboardManager.LeaderboardType.Score) + "StageBest";
        upgradeIntAs(oldDailyChallengeScoreRecordKey, newDailyChallengeScoreRecordKey);

        String oldDailyChallengeMoveRecordKey = gamePlayMode.getValue() + "dailyChallengeMoveRecord" + date;
        String newDailyChallengeMoveRecordKey = KaLeaderboardManager.convertStageNumberWithChallenge(gamePlayMode, date, KaLeaderboardManager.LeaderboardType.Move) + "StageBest";
        upgradeIntAs(oldDailyChallengeMoveRecordKey, newDailyChallengeMoveRecordKey);

        String oldDailyChallengeTimeRecordKey = gamePlayMode.getValue() + "dailyChallengeTimeRecord" + date;
        String newDailyChallengeTimeRecordKey = KaLeaderboardManager.convertStageNumberWithChallenge(gamePlayMode, date, KaLeaderboardManager.LeaderboardType.Time) + "StageBest";
        upgradeLongAs(oldDailyChallengeTimeRecordKey, newDailyChallengeTimeRecordKey);
    }

    /**
     * Same key name in both stores.
     */
    private void upgradeFloat(String key) {
        upgradeFloatAs(key, key);
    }

    /**
     * Float version of upgradeBooleanAs: a missing key is skipped, and a type mismatch is logged
     * and not written.
     */
    private void upgradeFloatAs(String key, String toKey) {
        Log.d(logTag, "upgrade: " + key + " to " + toKey);

        if (UserDefaults.contains(key)) {
            try {
                float value = UserDefaults.getFloat(key);
                SaveDataManager.getInstance().saveFloat(toKey, value);
            } catch (ClassCastException e) {
                CrashlyticsHelper.logException(e);
            }
        }
    }

    /**
     * Two legacy layouts are handled. If the mode-prefixed total-game key exists, the statistics
     * already use the new names and are copied key for key. If it does not, only Klondike has the
     * older prefixed layout, which is mapped onto the new names. For other modes without the key,
     * only the tutorial flag below is tried.
     */
    private void upgradeGameModeData(GamePlayMode gamePlayMode) {
        if (UserDefaults.contains(gamePlayMode.getValue() + "data_total_game")) {
            upgradeLong(gamePlayMode.getValue() + "data_shortest_time");
            upgradeLong(gamePlayMode.getValue() + "data_longest_time");
            upgradeLong(gamePlayMode.getValue() + "data_average_time");
            upgradeInt(gamePlayMode.getValue() + "data_fewest_move");
            upgradeInt(gamePlayMode.getValue() + "data_most_move");
            upgradeFloat(gamePlayMode.getValue() + "data_average_move");
            upgradeInt(gamePlayMode.getValue() + "data_highest_score");
            upgradeFloat(gamePlayMode.getValue() + "data_average_score");
            upgradeInt(gamePlayMode.getValue() + "data_current_streak");
            upgradeInt(gamePlayMode.getValue() + "data_longest_streak");
            upgradeInt(gamePlayMode.getValue() + "data_win_without_undo");
            upgradeInt(gamePlayMode.getValue() + "data_win_game");
            upgradeInt(gamePlayMode.getValue() + "data_total_game");
            upgradeInt(gamePlayMode.getValue() + "data_lose_game");
            upgradeInt(gamePlayMode + "dailyChallengeFirstMoveRecord");
        } else if (gamePlayMode == GamePlayMode.Klondike) {
            upgradeLongAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.ShortestTime), gamePlayMode.getValue() + "data_shortest_time");
            upgradeLongAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.LongestTime), gamePlayMode.getValue() + "data_longest_time");
            upgradeLongAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.AverageTime), gamePlayMode.getValue() + "data_average_time");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.FewestMove), gamePlayMode.getValue() + "data_fewest_move");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.MostMove), gamePlayMode.getValue() + "data_most_move");
            upgradeFloatAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.AverageMove), gamePlayMode.getValue() + "data_average_move");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.HighestScore), gamePlayMode.getValue() + "data_highest_score");
            upgradeFloatAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.AverageScore), gamePlayMode.getValue() + "data_average_score");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.CurrentWinStreak), gamePlayMode.getValue() + "data_current_streak");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.LongestWinStreak), gamePlayMode.getValue() + "data_longest_streak");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.WinWithoutUndo), gamePlayMode.getValue() + "data_win_without_undo");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.WinGame), gamePlayMode.getValue() + "data_win_game");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.TotalGame), gamePlayMode.getValue() + "data_total_game");
            upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.WinDifferent), gamePlayMode.getValue() + "data_lose_game");
        }

        // Runs in both branches and also when neither applies. It uses the enum name rather than
        // getValue.
        upgradeBoolean(gamePlayMode.name() + "_hasShownTutorial");
    }

    /**
     * Same key name in both stores.
     */
    private void upgradeInt(String key) {
        upgradeIntAs(key, key);
    }

    /**
     * Int version of upgradeBooleanAs, with the same skip-on-missing and log-on-mismatch rules.
     */
    private void upgradeIntAs(String key, String toKey) {
        Log.d(logTag, "upgrade: " + key + " to " + toKey);

        if (UserDefaults.contains(key)) {
            try {
                int value = UserDefaults.getInt(key);
                SaveDataManager.getInstance().saveInt(toKey, value);
            } catch (ClassCastException e) {
                CrashlyticsHelper.logException(e);
            }
        }
    }

    /**
     * Same key name in both stores.
     */
    private void upgradeLong(String key) {
        upgradeLongAs(key, key);
    }

    /**
     * Long version of upgradeBooleanAs, with the same skip-on-missing and log-on-mismatch rules.
     */
    private void upgradeLongAs(String key, String toKey) {
        Log.d(logTag, "upgrade: " + key + " to " + toKey);

        if (UserDefaults.contains(key)) {
            try {
                long value = UserDefaults.getLong(key);
                SaveDataManager.getInstance().saveLong(toKey, value);
            } catch (ClassCastException e) {
                CrashlyticsHelper.logException(e);
            }
        }
    }

    /**
     * Called after upgradeUserData has moved playerName, so this compares the migrated name. A
     * player still using the old default name gets the rename popup flagged for gameplay.
     */
    private void upgradePlayerName() {
        String playerName = UserDataManager.getInstance().getPlayerName();

        if (playerName.equals(UserDataManager.getOldDefaultName())) {
            GamePlayManager.setIsShowingChangingNamePopup(true);
        }
    }


    private void upgradeUserData() {
        // Must run before anything below, because the prefixed legacy keys and upgradeGameModeData
        // both depend on it. When no legacy data was found, the prefix is an empty string.
        saveKeyPrefix = UpgradeHandler.findSaveKeyPrefix();

        // Profile values move from prefixed legacy keys to flat names such as totalExp and level.
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.TotalExperience), "totalExp");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.Level), "level");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.Experience), "exp");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.WinGame), "winGame");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.TotalGame), "totalGame");

        upgradeStringAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.PlayerName), "playerName");

        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.PlayerIcon), "playerIcon");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.WinDifferent), "winDiff");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.ReviveShow), "reviveShow");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.ReviveAccept), "reviveAccept");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.ReviveFail), "reviveFail");
        upgradeLongAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.DayOfStarting), "DayOfStarting");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.DayOfPlaying), "DayOfPlaying");
        upgradeLongAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.LastDayOfPlaying), "LastDayOfPlaying");
        upgradeIntAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.MembershipPoint), "MembershipPoint");
        upgradeLongAs(SaveString.getSaveString(saveKeyPrefix, SaveString.UserDataSave.UnlimitedReviveEndTime), "UnlimitedReviveEndTime");

        // Each of the four modes goes through upgradeGameModeData in turn; only Klondike can use
        // the prefixed fallback.
        GamePlayMode gamePlayMode = GamePlayMode.Klondike;
        upgradeGameModeData(gamePlayMode);

        gamePlayMode = GamePlayMode.TriPeaks;
        upgradeGameModeData(gamePlayMode);

        gamePlayMode = GamePlayMode.Spider;
        upgradeGameModeData(gamePlayMode);

        gamePlayMode = GamePlayMode.FreeCell;
        upgradeGameModeData(gamePlayMode);

        // Same name on both sides, so this is a plain copy of the flag.
        upgradeBooleanAs("hasEnteredCustomizationKey", "hasEnteredCustomizationKey");

        // Per-mode last-win dates are renamed from the literal mode spellings to the enum names.
        upgradeLongAs("KlondikeLastWinDate", GamePlayMode.Klondike.name() + "LastWinDate");
        upgradeLongAs("TriPeaksLastWinDate", GamePlayMode.TriPeaks.name() + "LastWinDate");
        upgradeLongAs("SpiderLastWinDate", GamePlayMode.Spider.name() + "LastWinDate");
        upgradeLongAs("FreeCellLastWinDate", GamePlayMode.FreeCell.name() + "LastWinDate");

        upgradeFloat("currentWinRateUpperBound");
        upgradeFloat("currentWinRateLowerBound");
        upgradeLong("lastGameDate");
        upgradeInt("todayRounds");
        upgradeInt("challenge_year");
        upgradeInt("challenge_month");
        upgradeInt("challenge_start_year_month");
        upgradeString("challenge_played_keyMap");
        upgradeBoolean("firstClickDailyChallenge");
        upgradeBoolean("firstEnterDailyChallenge");
        upgradeBoolean("showDailyChallengeAfterComplete");
        upgradeInt("rateMeRatedVersion");
        upgradeBoolean("rateMeRated");
        upgradeInt("testOrderSave");
        upgradeInt("finalScoreIndexSave");
        upgradeInt("NumberOfRewardCollect");

        // Fixed ranges, inclusive: PreMadeIndex0 to PreMadeIndex3 (4 keys), item_0 to item_114
        // (115 keys), and 0reward_got to 3reward_got (4 keys).
        for (int i = 0; i <= 3; i++) {
            upgradeInt("PreMadeIndex" + i);
        }

        for (int i = 0; i <= 114; i++) {
            upgradeBoolean("item_" + i);
        }

        for (int i = 0; i <= 3; i++) {
            upgradeBoolean(i + "reward_got");
        }

        // Index-based lists are only looked at when entry 0 exists. Entries are then copied upward
        // from 0 until one reads as -1. The loop has no other exit, so it relies on a -1 being
        // read at some index after the last stored entry.
        if (UserDefaults.contains("checkedCardFront" + 0)) {
            int i;
            for (i = 0; true; i++) {
                if (UserDefaults.getInt("checkedCardFront" + i) != -1) {
                    upgradeInt("checkedCardFront" + i);
                } else {
                    break;
                }
            }
        }

        if (UserDefaults.contains("checkedCardBack" + 0)) {
            int i;
            for (i = 0; true; i++) {
                if (UserDefaults.getInt("checkedCardBack" + i) != -1) {
                    upgradeInt("checkedCardBack" + i);
                } else {
                    break;
                }
            }
        }

        if (UserDefaults.contains("checkedTable" + 0)) {
            int i;
            for (i = 0; true; i++) {
                if (UserDefaults.getInt("checkedTable" + i) != -1) {
                    upgradeInt("checkedTable" + i);
                } else {
                    break;
                }
            }
        }

        // Same walk for seed lists, read as longs and stopped by -1.
        if (UserDefaults.contains("playedSeed" + 0)) {
            int i;
            for (i = 0; true; i++) {
                if (UserDefaults.getLong("playedSeed" + i) != -1) {
                    upgradeLong("playedSeed" + i);
                } else {
                    break;
                }
            }
        }

        if (UserDefaults.contains("playedNonTutorialSeed" + 0)) {
            int i;
            for (i = 0; true; i++) {
                if (UserDefaults.getLong("playedNonTutorialSeed" + i) != -1) {
                    upgradeLong("playedNonTutorialSeed" + i);
                } else {
                    break;
                }
            }
        }

        // Calendar months are zero-based, hence the minus one. The loop then visits every day from
        // that start up to now, one day per pass.
        GregorianCalendar calendar = new GregorianCalendar(2019, 9 - 1, 1);
        Calendar now = new GregorianCalendar();
        int year = 0, month = 0, day = 0;
        int lastMonth = 0;

        // Year, month and day are read before the calendar moves on, so every key in one pass
        // refers to the same day.
        while (now.after(calendar)) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
            Log.d(logTag, "upgrade date: " + year + "/" + month + "/" + day);
            upgradeDailyChallengeRecords(DailyChallengeManager.convertPlayDate(year, month, day));
            // Moving on here is fine, because the day keys below use the values already read, not
            // the calendar.
            calendar.add(Calendar.DATE, 1);
            upgradeBoolean("DailyChallengeYearMonthScore" + DailyChallengeManager.getFormattedDateKey(year, month, day));
            upgradeInt("DailyChallengeYearMonthPlayState" + DailyChallengeManager.getFormattedDateKey(year, month, day));
            upgradeInt(DailyChallengeManager.getPlayStateKey(year, month, day));

            // lastMonth starts at 0, so the first day also migrates its month. After that, month
            // keys run once each time the month changes. For example, going from the 30th of month
            // 9 to the 1st of month 10 makes 9 != 10, so month 10 runs once.
            if (lastMonth != month) {
                // The month-level score key is copied under the count name, and then the count key
                // itself is copied. If both exist in the legacy store, the second copy overwrites
                // the first.
                upgradeIntAs("DailyChallengeYearMonthScore" + DailyChallengeManager.getFormattedDateKey(year, month), "DailyChallengeYearMonthCount" + DailyChallengeManager.getFormattedDateKey(year, month));
                upgradeInt("DailyChallengeYearMonthCount" + DailyChallengeManager.getFormattedDateKey(year, month));
                lastMonth = month;
            }
        }
    }

    /**
     * Same key name in both stores.
     */
    private void upgradeString(String key) {
        upgradeStringAs(key, key);
    }

    /**
     * String version of upgradeBooleanAs, with the same skip-on-missing and log-on-mismatch rules.
     */
    private void upgradeStringAs(String key, String toKey) {
        Log.d(logTag, "upgrade: " + key + " to " + toKey);

        if (UserDefaults.contains(key)) {
            try {
                String value = UserDefaults.getString(key);
                SaveDataManager.getInstance().saveString(toKey, value);
            } catch (ClassCastException e) {
                CrashlyticsHelper.logException(e);
            }
        }
    }

    @Override
    public void upgrade() {
        // Logs the version this migration targets, then runs the steps in the order they need.
        Log.d(logTag, "version: " + getLastVersion());
        upgradeUserData();
        upgradePlayerName();
    }

    @Override
    public int getLastVersion() {
        // UpgradeHandler runs this migration only when the stored last-upgrade version is below
        // 138.
        return 138;
    }
}
