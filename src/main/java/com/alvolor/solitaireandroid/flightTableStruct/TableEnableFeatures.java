/*
 * Defines string constants only, with no methods or state: one VALUE field plus a set of KEY_
 * strings, each a distinct literal within this class. Java string equality compares the KEY_
 * strings exactly as written, so case and spelling must match the stored keys. Every field is a
 * static final String set from a literal, which makes it a compile-time constant that Java copies
 * into each class reading it, so an edited string takes effect elsewhere only after those classes
 * are recompiled.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableEnableFeatures {
    /**
     * VALUE is the one field without the KEY_ prefix, and its string is not among the KEY_
     * strings, so it cannot collide with any of them.
     */
    public final static String VALUE = "value";

    //What you get on value if that key exists on enableFeature table
    public final static String KEY_LOSE_POPUP = "newLosePopup";
    public final static String KEY_LEVEL_COMPLETE = "levelComplete";
    public final static String KEY_BLUE_AUTO_HINT_EFFECT = "blueAutoHintEffect";
    /**
     * The stored string is autoHintTimer even though the name ends at AUTO_HINT;
     * KEY_AUTO_HINTS_TEXT and KEY_AUTO_HINT_TEXT_WITH_SUIT hold separate strings of their own.
     */
    public final static String KEY_AUTO_HINT = "autoHintTimer";
    /**
     * The string hintBackground drops the SHOW part of the constant name.
     */
    public final static String KEY_SHOW_HINT_BACKGROUND = "hintBackground";
    public final static String KEY_INTERSTITIAL_ADS = "interstitialAds";
    public final static String KEY_ON_LEVEL_INTERSTITIAL_ADS = "levelInterstitialAds";
    public final static String KEY_BANNER_ADS = "bannerAds";
    public final static String KEY_DAILY_CHALLENGE = "dailyChallenge";
    public final static String KEY_KLONDIKE_REVIVE = "klondikeRevive";
    public final static String KEY_KLONDIKE_BETTER_REVIVE = "klondikeBetterRevive";
    public final static String KEY_SPIDER_REVIVE = "spiderRevive";
    public final static String KEY_TRIPEAK_REVIVE = "triPeakRevive";
    public final static String KEY_FREE_CELL_REVIVE = "freeCellRevive";
    public final static String KEY_CUSTOMIZE_RATE_ME_TEXT = "customizeRateMeText";
    /**
     * The string ends in Seed, a word the constant name leaves out.
     */
    public final static String KEY_USE_RANDOM_AFTER_FINAL_SCORE = "useRandomAfterFinalScoreSeed";
    public final static String KEY_BANNER_ATTEMPT_LOGGING = "bannerAttemptLogging";
    public final static String KEY_ADAPTIVE_BANNER = "adaptiveBanner";
    public final static String KEY_LOG_RV_NO_FILL = "logNoWaterfallFillRV";
    public final static String KEY_LOG_INTERSTITIAL_NO_FILL = "logNoWaterfallFillInterstitial";
    public final static String KEY_LOG_BANNER_NO_FILL = "logNoWaterfallFillBanner";
    public final static String KEY_LOG_DUPLICATE_GAME_START = "logDuplicateGameStart";
    public final static String KEY_AUTO_HINT_TEXT_WITH_SUIT = "autoHintTextWithSuit";
    public final static String KEY_RATE_ME_POPUP = "rateMePopup";
    /**
     * The string is rateMeHeart, not rateMePopupHeart, and it is distinct from the rateMePopup key
     * just above.
     */
    public final static String KEY_RATE_ME_POPUP_HEART = "rateMeHeart";
    public final static String KEY_STRICT_KLONDIKE_AUTO_COMPLETE = "strictKlondikeAutoComplete";
    public final static String KEY_HTTP_REQUEST_MANAGER = "httpRequestManager";
    public final static String KEY_REQUEST_LIMITER_ERROR_LOG = "requestLimiterErrorLogs";
    public final static String KEY_ENABLE_APS = "enableAPS";
    public final static String KEY_SHOW_AUTO_HINT_ARROW = "showAutoHintArrow";
    public final static String KEY_TUTORIAL_TABLE_GUIDE_FEATURE = "tutorialTableGuide";
    public final static String KEY_LOCAL_NOTIFICATIONS = "localNotifications";
    public final static String KEY_INTERSTITIAL_COOL_DOWN_ON_FIRST_MOVE = "interstitialCoolDownOnFirstMove";
    public final static String KEY_TEST_ABANDON_RATE = "testAbandonRate";
    public final static String KEY_AUTO_HINTS_TEXT = "autoHintText";
    public final static String KEY_NEW_LEADERBOARD_ENABLED = "newLeaderboardEnabled";
    public final static String KEY_PLAY_MENU_SETTING_BUTTON = "playMenuSettingButton";
    public final static String KEY_NEW_REWARD_BUTTONS = "newRewardButtons";
    public final static String KEY_CROSS_PROMO = "crossPromo";
    /**
     * popupSoundEffect, newPopupSoundEffect and rewardPopupSoundEffect are three distinct strings,
     * so each names its own key.
     */
    public final static String KEY_USE_POPUP_SOUND_EFFECT = "popupSoundEffect";
    public final static String KEY_NEW_CLASSIC_TABLE_BACKGROUND = "newClassicTableBackground";
    public final static String KEY_SHOW_GAME_PLAY_BOTTOM_ADS = "gamePlayBottomAds";
    public final static String KEY_USE_FINAL_SCORE = "useFinalScore";
    public final static String KEY_SCREEN_RECORD = "screenRecord";
    public final static String KEY_CHANGE_MORE_GAME_TO_SHUFFLE_BUTTON = "changeMoreGameToShuffleButton";
    public final static String KEY_RESET_WIN_RATE_EVERYDAY = "resetWinRateEveryday";
    public final static String KEY_REWARD_VIDEO_ADS = "rewardVideoAds";
    public final static String KEY_RANDOM_USER_NAME = "randomUserName";
    /**
     * The name says REMOVE while the string says hideSeeAllMode; lookups depend only on the
     * string.
     */
    public final static String KEY_REMOVE_SEE_ALL_MODE = "hideSeeAllMode";
    public final static String KEY_PROFILE_NAME_FORBIDDEN_WORDS = "profileNameForbiddenWords";
    public final static String KEY_PROFILE_NAME_FORBIDDEN_EMOJIS = "profileNameForbiddenEmojis";
    public final static String KEY_GOOGLE_SERVICE = "googleService";
    public final static String KEY_USE_REAL_WIN_RATE = "useRealWinRate";
    public final static String KEY_BLOCK_IMPOSSIBLE_LEADERBOARD = "blockImpossibleLeaderboard";
    /**
     * The string is iapVerification, and it is not the same key as iapVerifyBeforeRewardUser in
     * TableGameConfig.
     */
    public final static String KEY_IAP_VERIFY_ON_SERVER = "iapVerification";
    public final static String KEY_USE_MEMBER_SHIP = "useMembership";
    public final static String KEY_USE_REWARD_CUSTOMIZATION_TUTORIAL = "rewardCustomizationTutorial";
    public final static String KEY_USE_REWARD_POPUP_SOUND_EFFECT = "rewardPopupSoundEffect";
    /**
     * The capitals in staggerINTRVInitialLoadingEnabled are part of the key and must be kept
     * exactly.
     */
    public final static String KEY_STAGGER_INT_RV_INITIAL_LOADING_ENABLED = "staggerINTRVInitialLoadingEnabled";
    public final static String KEY_HOW_TO_WIN = "howToWin";
    public final static String KEY_TUTORIAL_DOTS_PAGE = "tutorialDotsPageIndicators";
    /**
     * The string follows an isXxxV2 form, isPlayPopupV2, while the constant name uses USE_NEW.
     */
    public final static String KEY_USE_NEW_PLAY_POPUP = "isPlayPopupV2";
    public final static String KEY_USE_NEW_POPUP_SOUND_EFFECT ="newPopupSoundEffect";
    public final static String KEY_USE_PREVIEW_CUSTOMIZATION = "usePreviewCustomization";
    /**
     * As with isPlayPopupV2, the string isTutorialV2 does not follow the USE_NEW wording of the
     * name.
     */
    public final static String KEY_USE_NEW_TUTORIAL_LAYOUT = "isTutorialV2";
    public final static String KEY_USE_GREEN_CONFIRM_BUTTON = "useGreenConfirmButton";
    public final static String KEY_SUPER_HINT = "superHint";
    public final static String KEY_HELPCHATTER_SCREENSHOT_POPUP = "helpchatterScreenshotPopup";
    public final static String KEY_SPECIAL_EVENT = "specialEvent";
    public final static String KEY_SHOW_LEADERBOARD_FOCUS_EFFECT = "leaderboardFocusEffect";
    public final static String KEY_SWITCH_SHUFFLE_PLAY_BUTTON = "switchShufflePlayButton";
    public final static String KEY_ONLY_PLAY_BUTTON_IN_TUTORIAL = "onlyPlayButtonInTutorial";
    public final static String KEY_GAME_SEED_LEADERBOARD = "gameSeedLeaderboard";
}
