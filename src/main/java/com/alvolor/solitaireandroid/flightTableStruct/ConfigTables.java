/*
 * Holds the names of the configuration tables as string constants, one per table, for code that
 * looks a table up by name. Each value must match the stored table name exactly, including case.
 * The values mix lower camel case (analyticsNetworks, cmpConfig, bannerPreloadConfig) and upper
 * camel case (GameConfig, Score), so a constant cannot be rebuilt from its Java name. The class is
 * final and holds only constants.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class ConfigTables {

    public static final String ANALYTICS_NETWORKS = "analyticsNetworks";
    public static final String ADMOB_CONFIG = "AdMobConfig";
    public static final String ADMOB_MEDIATION_CONFIG = "AdMobMediationConfig";
    public static final String CMP_CONFIG = "cmpConfig";
    /**
     * DEVICE_PERFORMANCE_CONFIG and DEVICE_PERFORMANCE_PROFILE, near the end, name two separate
     * tables; do not confuse them.
     */
    public static final String DEVICE_PERFORMANCE_CONFIG = "DevicePerformanceConfig";
    public static final String ENABLE_FEATURES = "enableFeatures";
    public static final String EXP_FORMULA = "ExpFormula";
    public static final String GAME_CONFIG = "GameConfig";
    public static final String INTERSTITIAL_SHOW_CONFIG = "InterstitialShowConfig";
    public static final String LOGIN_REWARD = "LoginReward";
    public static final String SCORE = "Score";
    /**
     * The four final-score constants differ only by suffix: no suffix, Variant1, Variant2 and
     * Variant3. Each is its own table name, so choosing among them means choosing a constant.
     */
    public static final String WINNING_SEEDS_FINAL_SCORE = "WinningSeedsFinalScore";
    public static final String WINNING_SEEDS_FINAL_SCORE_VARIANT1 = "WinningSeedsFinalScoreVariant1";
    public static final String WINNING_SEEDS_FINAL_SCORE_VARIANT2 = "WinningSeedsFinalScoreVariant2";
    public static final String WINNING_SEEDS_FINAL_SCORE_VARIANT3 = "WinningSeedsFinalScoreVariant3";
    public static final String WINNING_SEEDS_REAL = "WinningSeedsReal";
    public static final String BANNER_PRELOAD_CONFIG = "bannerPreloadConfig";

    public static final String IAP_PRODUCTS = "iapProducts";
    public static final String LOCAL_NOTIFICATIONS = "LocalNotifications";
    public static final String PLAYER_RANK = "PlayerRank";
    public static final String PLAYER_ICON = "PlayerIcon";
    public static final String ITEMS = "Items";
    public static final String CUSTOMIZATION = "Customization";
    public static final String GAME_MODE = "GameMode";
    public static final String ENABLE_LOG_EVENT = "EnableLogEvent";
    public static final String MORE_GAMES = "MoreGames";
    public static final String MEMBERSHIP = "Membership";
    public static final String PRE_MADE_DECK = "PreMadeDeck";
    public static final String EVENT_REWARD_ITEM = "EventRewardItem";
    /**
     * WINNING_SEEDS is a separate table from WinningSeedsReal and the final-score tables above,
     * even though all of them share the prefix.
     */
    public static final String WINNING_SEEDS = "WinningSeeds";
    public static final String GAME_TIPS = "GameTips";
    public static final String UA_EVENTS = "UAEvents";
    public static final String CROSS_PROMO = "CrossPromo";
    public static final String DAILY_CHALLENGE_EVENT = "DailyChallengeEvent";
    public static final String SPECIAL_EVENT = "SpecialEvent";
    /**
     * The constant name is singular, but the value is the plural DevicePerformanceProfiles;
     * lookups must use the plural string.
     */
    public static final String DEVICE_PERFORMANCE_PROFILE = "DevicePerformanceProfiles";
}
