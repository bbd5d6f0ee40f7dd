/*
 * Lists string keys for configuration entries, with no methods or state, plus a separate VALUE
 * field. The keys fall into loose groups: per-mode move and score limits, revive settings, six
 * numbered auto-hint keys, eight winning-bound keys, rate-me settings, ad and load-delay settings,
 * tutorial deck keys, and geo lists at the end. All fields are compile-time string constants, so
 * classes that read them keep the old text until they are recompiled.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableGameConfig {
    public final static String VALUE = "value";

    // Keys
    // General
    public final static String KEY_REVIVE_PER_GAME = "revivePerGame";
    public final static String KEY_SPAM_PREVENTION_DELAY_MILLIS = "spamPreventionDelayMillis";
    /**
     * The string capitalizes Bound, challengeUpperBound, though the constant name runs UPPERBOUND
     * together; the matching lower-bound key follows the same pattern.
     */
    public final static String KEY_CHALLENGE_UPPERBOUND = "challengeUpperBound";
    public final static String KEY_LEADERBOARD_LENGTH = "leaderboardLength";
    /**
     * The string newPlayerNoAdPlay shares no words with the constant name, so search stored data
     * by the string.
     */
    public final static String KEY_NO_AD_COUNT = "newPlayerNoAdPlay";
    /**
     * static final and final static mean the same in Java; the order differs here and in the geo
     * keys only in how it is written.
     */
    public static final String KEY_IS_PRODUCTION = "isProduction";
    /**
     * This key and the threshold key below mix an underscore into camel case, and both differ from
     * the plain dailyChallenge key in TableEnableFeatures.
     */
    public final static String KEY_DAILY_CHALLENGE_BONUS = "dailyChallenge_bonus";
    public final static String KEY_DAILY_CHALLENGE_THRESHOLD = "dailyChallenge_threshold";
    public final static String KEY_SHOW_FLOATING_TEXT_DELAY_MILLIS = "showFloatingTextDelayMillis";
    public final static String KEY_MAX_PLAYER_NAME_INPUT = "maxPlayerNameInput";
    public final static String KEY_MIN_FINAL_SCORE = "minFinalScore";
    public final static String KEY_EVENT_SHOW_TUTORIAL_ONCE = "eventShowTutorialOnce";

    public final static String KEY_AFTER_SEED_FINISHED = "afterSeedFinished";
    public final static String KEY_REAL_WIN_RATE_PLAYED_THRESHOLD = "realWinRatePlayedThreshold";
    public final static String KEY_CHALLENGE_LOWERBOUND = "challengeLowerBound";
    public final static String KEY_KLONDIKE_MIN_MOVE = "klondikeMinMove";
    /**
     * Mode spellings vary between keys: tripeakMinMove and tripeakMaxScore against
     * triPeaksRevivePerGame, and freeCellMinMove against freecellRevivePerGame, so copy each
     * string exactly.
     */
    public final static String KEY_TRIPEAK_MIN_MOVE = "tripeakMinMove";
    public final static String KEY_FREECELL_MIN_MOVE = "freeCellMinMove";
    public final static String KEY_SPIDER_MIN_MOVE = "spiderMinMove";
    public final static String KEY_KLONDIKE_MAX_SCORE = "klondikeMaxScore";
    public final static String KEY_TRIPEAK_MAX_SCORE = "tripeakMaxScore";
    public final static String KEY_FREECELL_MAX_SCORE = "freeCellMaxScore";
    public final static String KEY_SPIDER_MAX_SCORE = "spiderMaxScore";
    public final static String KEY_ASK_AUTO_COMPLETE_FIRST_TIME = "askAutoCompleteFirstTime";
    public final static String KEY_INTERSTITIAL_COOLDOWN_SECONDS = "interstitialCooldownSeconds";
    public final static String KEY_REVIVE_WAITING = "reviveWaiting";
    public final static String KEY_AMAZON_APP_ID = "amazonAppID";
    public final static String KEY_AMAZON_KEY_BANNER = "amazonKeyBanner";
    public final static String KEY_AMAZON_KEY_INTERSTITIAL = "amazonKeyInterstitial";
    public final static String KEY_AMAZON_KEY_VIDEO = "amazonKeyVideo";
    public final static String KEY_WIN_TO_ENABLE_HIDE_GAME_UI = "winToEnableHideGameUi";
    public final static String KEY_GAME_UI_HIDE_TIME = "gameUiHideTime";
    public final static String KEY_TUTORIAL_PRE_MADE_DECK_KLONDIKE = "tutorialPreMadeDeckKlondike";
    public final static String KEY_RATE_ME_UPDATE_SHOW_INTERVAL = "rateMeUpdateShowInterval";
    public final static String KEY_RATE_ME_UPDATE_SHOW_INITIAL = "rateMeUpdateShowInitial";
    /**
     * The six autoHint_ keys carry the number from the constant's suffix, so 1ST gives autoHint_1
     * and 28TH gives autoHint_28; only 1, 2, 3, 7, 14 and 28 have keys, and autoHintDelay is a
     * separate key.
     */
    public final static String KEY_AUTO_HINT_DELAY_1ST = "autoHint_1";
    public final static String KEY_AUTO_HINT_DELAY_2ND = "autoHint_2";
    public final static String KEY_AUTO_HINT_DELAY_3RD = "autoHint_3";
    public final static String KEY_AUTO_HINT_DELAY_7TH = "autoHint_7";
    public final static String KEY_AUTO_HINT_DELAY_14TH = "autoHint_14";
    public final static String KEY_AUTO_HINT_DELAY_28TH = "autoHint_28";
    public final static String KEY_TRI_PEAKS_REVIVE_PER_GAME = "triPeaksRevivePerGame";
    public final static String KEY_FREECELL_REVIVE_PER_GAME = "freecellRevivePerGame";
    public final static String KEY_TRI_PEAKS_REVIVE_CARDS = "triPeaksReviveCards";
    public final static String KEY_TRI_PEAKS_REVIVE_TIMES = "triPeaksReviveTimes";
    public final static String KEY_KLONDIKE_REVIVE_MOVABLE_CARDS = "klondikeReviveMovableCards";
    public final static String KEY_RATE_ME_URL = "rateMeURL";
    /**
     * The four tutorialPreMadeDeck keys end in Klondike, Freecell, Spider and Tripeak, with the
     * same lower-case c and p as the revive spellings rather than freeCellMinMove.
     */
    public final static String KEY_TUTORIAL_PRE_MADE_DECK_FREECELL = "tutorialPreMadeDeckFreecell";
    public final static String KEY_TUTORIAL_PRE_MADE_DECK_SPIDER = "tutorialPreMadeDeckSpider";
    public final static String KEY_TUTORIAL_PRE_MADE_DECK_TRIPEAK = "tutorialPreMadeDeckTripeak";
    /**
     * The eight winningLowerBound and winningUpperBound keys form two matching sets of Min, Max,
     * Inc and Dec.
     */
    public final static String KEY_WINNING_LOWER_MIN = "winningLowerBoundMin";
    public final static String KEY_WINNING_LOWER_MAX = "winningLowerBoundMax";
    public final static String KEY_WINNING_LOWER_INC = "winningLowerBoundInc";
    public final static String KEY_WINNING_LOWER_DEC = "winningLowerBoundDec";
    public final static String KEY_WINNING_UPPER_MIN = "winningUpperBoundMin";
    public final static String KEY_WINNING_UPPER_MAX = "winningUpperBoundMax";
    public final static String KEY_WINNING_UPPER_INC = "winningUpperBoundInc";
    public final static String KEY_WINNING_UPPER_DEC = "winningUpperBoundDec";
    public final static String KEY_RATE_ME_SETTING_INITIAL = "rateMeSettingInitial";
    public final static String KEY_RATE_ME_POPUP_INTERVAL = "rateMePopupInterval";
    public final static String KEY_NEW_PLAYER_WINNING_GAME = "newPlayerWinningGames";
    public final static String KEY_DAILY_CHALLENGE_EXP = "dailyChallengeExp";
    public final static String KEY_DAILY_FIRST_WIN_EXP = "dailyFirstWinExp";
    public final static String KEY_EXP_PRE_WIN = "expPreWin";
    public final static String KEY_TRI_PEAKS_REVIVE_PREVENT_REPEAT_RETRY = "triPeaksRevivePreventRepeatRetry";
    public final static String KEY_TUTORIAL_MIN_REAL_WIN_RATE = "tutorialMinRealWinRate";
    public final static String KEY_TUTORIAL_MIN_NORMAL_WIN_RATE = "tutorialMinNormalWinRate";
    public final static String KEY_WINNING_DECK_SEQUENCE = "winningDeckSequence";
    public final static String KEY_SPIDER_REVIVE_PER_GAME = "spiderRevivePerGame";
    /**
     * Both load-delay strings begin with capitals, INTLoadDelayForReturningUser and
     * RVLoadDelayForNewUsers, unlike most keys here.
     */
    public final static String KEY_INT_LOAD_DELAY_FOR_RETURNING_USER = "INTLoadDelayForReturningUser";
    public final static String KEY_RV_LOAD_DELAY_FOR_NEW_USERS = "RVLoadDelayForNewUsers";
    public final static String KEY_PREVENT_REPEAT_SEED = "preventRepeatSeed";
    public final static String KEY_CUSTOMIZE_RATE_ME_TEXT_YES = "customizeRateMeTextYes";
    public final static String KEY_CUSTOMIZE_RATE_ME_TEXT_NO = "customizeRateMeTextNo";
    public final static String KEY_RATEME_TEXT_TYPE = "rateMeTextType";
    public final static String KEY_REVERT_FAKE_IAP = "revertFakeIAP";
    public final static String KEY_GAME_SEED_TABLE_VARIANT = "gameSeedTableVariant";
    public final static String KEY_DISTRIBUTE_CARD_INTERVAL = "distributeCardInterval";
    public final static String KEY_BANNER_PLACEMENT_CHANGE_MODE = "bannerPlacementChangeMode";
    public final static String KEY_UA_GAME_COMPLETE_EVENT_MAX = "uaGameCompleteEventMax";
    public final static String KEY_UA_GAME_COMPLETE_EVENT_INTERVAL = "uaGameCompleteEventInterval";
    public final static String KEY_COUNT_REWARD_COLLECT = "countRewardCollect";
    public final static String KEY_SHUFFLE_HINT_COUNT = "shuffleHintCount";
    public final static String KEY_DISTRIBUTE_CARD_DURATION = "distributeCardDuration";
    /**
     * This constant and the one below hold the identical string, so lookups through either reach
     * the same entry.
     */
    public final static String KEY_SECONDS_IN_MILLIS_REQUIRED_FOR_REWARD = "secondsInMillisRequiredForRewardForAdmobRV";
    public final static String KEY_SECONDS_IN_MILLIS_REQUIRED_FOR_REWARD_FOR_ADMOBRV = "secondsInMillisRequiredForRewardForAdmobRV";
    public final static String KEY_AUTO_HINT_DELAY = "autoHintDelay";
    public final static String KEY_IAP_VERIFY_BEFORE_REWARD_USER = "iapVerifyBeforeRewardUser";
    public final static String KEY_IAP_LOG_TO_GALDELIA = "iapLogToGaldelia";
    public final static String KEY_LOG_AD_REV_TO_GALDELIA = "logAdRevToGaldelia";
    public final static String KEY_DEFAULT_EU_CONSENT = "defaultEUConsent";
    public final static String KEY_ANR_THRESHOLD = "anrThreshold";

    public static final String KEY_ADS_GEOS_TIER_1 = "adsGEOsTier1";
    public static final String KEY_ADS_GEOS_TIER_2 = "adsGEOsTier2";
    public static final String KEY_LIST_OF_EU_GEOS = "listOfEUGeos";
    /**
     * Both strings start with the word key, keyLogEventsGEOs and keyPushNotifGEOs, unlike the
     * adsGEOsTier and listOfEUGeos strings above them.
     */
    public static final String KEY_LOG_EVENTS_GEOS = "keyLogEventsGEOs";
    public static final String KEY_PUSH_NOTIF_GEOS = "keyPushNotifGEOs";
}
