/*
 * Holds the fixed key strings under which player progress, statistics and purchase flags are
 * saved, plus a helper that builds indexed keys. The UserDataSave enum names each stored
 * statistic, and getSaveString appends a constant's ordinal to a base key, so one base key can
 * name a family of values. Because those keys are built from positions rather than names, the
 * order of the enum is part of the saved format.
 */
package com.alvolor.solitaireandroid.save;

public final class SaveString {
    public static final String SAVEKEY_LAST_CLOUDSAVE_DATE = "lastCloudSaveDate";
    public static final String SAVEKEY_LAST_GOOGLE_LOGIN = "lastGoogleLogin";

    /**
     * The bracketed numbers are the ordinals that getSaveString appends. Inserting, removing or
     * reordering a constant shifts every later index and changes the keys built from it, so values
     * stored under the old keys would no longer be read. New entries belong at the end, after
     * TotalStartGame.
     */
    public enum UserDataSave
    {
        TotalExperience,                //  [0]
        Experience,                     //  [1]
        Level,                          //  [2]
        ShortestTime,                   //  [3]
        LongestTime,                    //  [4]
        AverageTime,                    //  [5]
        FewestMove,                     //  [6]
        MostMove,                       //  [7]
        AverageMove,                    //  [8]
        HighestScore,                   //  [9]
        AverageScore,                   //  [10]
        CurrentWinStreak,               //  [11]
        LongestWinStreak,               //  [12]
        WinWithoutUndo,                 //  [13]
        WinGame,                        //  [14]
        TotalGame,                      //  [15]
        PlayerName,                     //  [16]
        PlayerIcon,                     //  [17]
        WinDifferent,                   //  [18]
        ReviveShow,                     //  [19]
        ReviveAccept,                   //  [20]
        ReviveFail,                     //  [21]
        DayOfStarting,                  //  [22]
        LastDayOfPlaying,               //  [23]
        DayOfPlaying,                   //  [24]
        MembershipPoint,                //  [25]
        UnlimitedReviveEndTime,         //  [26]
        TotalStartGame                  //  [27]
    }

    /**
     * These keys reuse the spelling of the matching UserDataSave names, but they are plain strings
     * and do not depend on the enum order.
     */
    public static final String SAVEKEY_DAY_OF_STARTING = "DayOfStarting";
    public static final String SAVEKEY_LAST_DAY_OF_PLAYING = "LastDayOfPlaying";
    public static final String SAVEKEY_DAY_OF_PLAYING = "DayOfPlaying";
    public static final String SAVEKEY_STAGE_BEST = "StageBest";
    public static final String SAVEKEY_IAP_HISTORY = "IapHistory";
    public static final String SAVEKEY_REVIVE_SHOW = "reviveShow";
    public static final String SAVEKEY_REVIVE_ACCEPT = "reviveAccept";
    public static final String SAVEKEY_REVIVE_FAIL = "reviveFail";

    public static final String SAVEKEY_EXP = "exp";
    public static final String SAVEKEY_LEVEL = "level";
    public static final String SAVEKEY_TOTAL_EXP = "totalExp";
    public static final String SAVEKEY_PLAYER_NAME = "playerName";
    public static final String SAVEKEY_PLAYER_ICON = "playerIcon";

    public static final String SAVEKEY_WIN_DIFF = "winDiff";
    public static final String SAVEKEY_WIN_GAME = "winGame";
    public static final String SAVEKEY_TOTAL_GAME = "totalGame";
    public static final String SAVEKEY_MEMBERSHIP_POINT = "MembershipPoint";
    public static final String SAVEKEY_UNLIMITED_REVIVE_END_TIME = "UnlimitedReviveEndTime";
    public static final String SAVEKEY_TOTAL_START_GAME_MODE = "dailyChallengeFirstMoveRecord";
    public static final String SAVEKEY_RV_COMPLETE = "RvComplete";


    /**
     * The data_ keys carry no index of their own; passing one to getSaveString gives a separate
     * key for each enum constant.
     */
    public static final String SAVEKEY_WIN_GAME_MODE = "data_win_game";
    public static final String SAVEKEY_LOSE_GAME_MODE = "data_lose_game";
    public static final String SAVEKEY_TOTAL_GAME_MODE = "data_total_game";
    public static final String SAVEKEY_SHORTEST_FINISH_TIME_MODE = "data_shortest_time";
    public static final String SAVEKEY_LONGEST_FINISH_TIME_MODE = "data_longest_time";
    public static final String SAVEKEY_AVERAGE_FINISH_TIME_MODE = "data_average_time";
    public static final String SAVEKEY_FEWEST_MOVE_MODE = "data_fewest_move";
    public static final String SAVEKEY_MOST_MOVE_MODE = "data_most_move";
    public static final String SAVEKEY_AVERAGE_MOVE_MODE = "data_average_move";
    public static final String SAVEKEY_HIGHEST_SCORE_MODE = "data_highest_score";
    public static final String SAVEKEY_AVERAGE_SCORE_MODE = "data_average_score";
    public static final String SAVEKEY_CURRENT_WIN_STREAK_MODE = "data_current_streak";
    public static final String SAVEKEY_LONGEST_WIN_STREAK_MODE = "data_longest_streak";
    public static final String SAVEKEY_WIN_WITHOUT_UNDO_MODE = "data_win_without_undo";

    public static final String SAVEKEY_HAS_NO_ADS = "hasNoAds";
    public static final String SAVEKEY_TOTAL_PURCHASE = "totalPurchase";
    public static final String SAVEKEY_TOTAL_WATCHED_VIDEO_ADS = "totalWatchedVideoAds";

    /**
     * Joins the key and the constant's zero-based ordinal with no separator; for example,
     * getSaveString("data_win_game", UserDataSave.Level) returns "data_win_game2". Any enum is
     * accepted, and a null anEnum throws NullPointerException.
     */
    public static String getSaveString(String key, Enum anEnum) {
        return key + anEnum.ordinal();
    }
}
