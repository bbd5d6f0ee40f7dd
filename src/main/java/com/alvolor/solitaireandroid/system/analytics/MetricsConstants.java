/*
 * Holds the strings shared by the analytics code: network ids, event names, parameter and
 * attribute keys, fixed values and format patterns, plus four small enums for load steps, launch
 * kinds, exit kinds and a three-state status. The class has no state or behaviour. Every field is
 * a String constant set from a literal, so the compiler copies each value into the classes that
 * read it, and a changed value reaches those classes only when they are recompiled too. Several
 * different names hold the same string, so two constants can produce one and the same key.
 */
package com.alvolor.solitaireandroid.system.analytics;

public class MetricsConstants {
    //Networks
    public static final String NETWORK_ID_LOCALYTICS = "com.alvolor.localytics";
    public static final String NETWORK_ID_FIREBASE = "com.alvolor.firebase";
    public static final String NETWORK_ID_GALDELIA = "com.alvolor.galdelia";
    public static final String NETWORK_ID_PHOENIX = "com.alvolor.phoenix";
    /**
     * Unlike the other ids, the last segment here is mixed case, and String.equals is
     * case-sensitive, so "com.alvolor.kasessionlogs" would not match this id.
     */
    public static final String NETWORK_ID_KASESSIONLOGS = "com.alvolor.kaSessionLogs";

    public static final String LTV_AD_BANNER_BATCHED = "LTV_Ad_Banner_Batched";
    /**
     * This event name is all lower case, while LTV_AD_BANNER_BATCHED above uses capitalised words,
     * so exact-match lookups must use the constant rather than a retyped name.
     */
    public static final String EVENT_DAY_OF_PLAYING_CHANGE = "day_of_playing_change";

    public static final String PARAMETER_AD_COUNT = "ad_count";
    /**
     * "count" is a separate key from "ad_count" above; the same "ad_count" string appears again as
     * LL_ATTRIBUTE_NAME_AD_COUNT.
     */
    public static final String LL_ATTRIBUTE_NAME_COUNT = "count";

    //Parameter Constants
    public static final String PARAMETER_NETWORK = "network";
    public static final String PARAMETER_NAME = "name";
    public static final String PARAMETER_VALUE = "value";
    public static final String PARAMETER_STEP = "step";
    public static final String PARAMETER_SOURCE = "source";
    public static final String PARAMETER_STATE = "state";
    public static final String PARAMETER_PAGE = "page";
    public static final String PARAMETER_HINT_USED = "hint_used";
    public static final String PARAMETER_UNDO_USED = "undo_used";
    public static final String PARAMETER_TYPE = "type";
    public static final String PARAMETER_GAME_MODE = "game_mode";
    public static final String PARAMETER_GAME_SCREEN = "game_screen";
    /**
     * The key that goes out is "background", so anything reading the data must look for that
     * string and not for a name based on PARAMETER_TABLE.
     */
    public static final String PARAMETER_TABLE = "background";
    public static final String PARAMETER_CARD_BACK = "card_back";
    public static final String PARAMETER_STOCK_RECYCLE = "stock_recycle";
    public static final String PARAMETER_GAME_SEED = "game_seed";
    public static final String PARAMETER_SEED_ORDER = "seed_order";
    public static final String PARAMETER_PROPER_GAME_START = "proper_game_start";
    public static final String PARAMETER_EVENT_NAME = "event_name";
    public static final String PARAMETER_TRIGGER = "trigger";
    public static final String PARAMETER_DRAW_OPTION = "draw_option";
    public static final String PARAMETER_LOADING_TIME = "loading_time";
    /**
     * Same string as FL_PARAMETER_NAME_FLIGHT further down, so both constants write to one key.
     */
    public static final String PARAMETER_FLIGHT_NUMBER = "flight_number";

    public static final String PARAMETER_NAME_ERROR_STRING = "error_string";
    /**
     * Same value as PARAMETER_NAME_ERROR_STRING on the line above and
     * LL_ATTRIBUTE_NAME_ERROR_STRING below: all three name one key, "error_string".
     */
    public static final String PARAMETER_ERROR_STRING = "error_string";
    public static final String PARAMETER_ADMOB_AD_NETWORK = "admob_ad_network";
    public static final String PARAMETER_ADMOB_CURRENCY_CODE = "admob_currency_code";
    public static final String PARAMETER_ADMOB_PRECISION_TYPE = "admob_precision_type";
    public static final String PARAMETER_ADMOB_VALUE = "admob_value";

    public static final String PARAMETER_LAST_AD_TIMESTAMP = "last_ad_timestamp";
    public static final String PARAMETER_AD_READY = "ad_ready";
    /**
     * Unlike its snake_case neighbours, this key is camelCase ("isAdViewed").
     */
    public static final String PARAMETER_AD_VIEWED_STATUS = "isAdViewed";

    /**
     * The key sent is "card_face", not a form of the constant's own name.
     */
    public static final String PARAMETER_CARD_FRONT = "card_face";
    public static final String PARAMETER_GAMES_LOST = "games_lost";
    public static final String PARAMETER_GAMES_WON = "games_won";
    public static final String PARAMETER_CURRENT_EXP = "current_exp";
    public static final String PARAMETER_NEXT_LEVEL_EXP = "next_level_exp";

    public static final String PARAMETER_PROFILE = "profile";
    public static final String PARAMETER_SELECTION = "selection";

    public static final String PARAMETER_MEMBERSHIP_TIER = "membership_tier";
    public static final String PARAMETER_PLAYER_LEVEL = "player_level";
    public static final String PARAMETER_PLAYER_RANK = "player_rank";

    public static final String PARAMETER_TRUE_WIN = "true_win";
    public static final String PARAMETER_VICTORY = "victory";

    public static final String PARAMETER_SLED_STATE = "sled_state";

    public static final String PARAMETER_DECK_TYPE = "deck_type";
    public static final String PARAMETER_DAILY_PUZZLE = "daily_puzzle";
    public static final String PARAMETER_DECK_ID = "deck_id";
    public static final String PARAMETER_TOTAL_GAMES_PLAYED = "total_games_played";
    public static final String PARAMETER_TOTAL_FREE_CELL_PLAYED = "total_free_cell_played";
    public static final String PARAMETER_TOTAL_KLONDIKE_PLAYED = "total_klondike_played";
    public static final String PARAMETER_TOTAL_SPIDER_PLAYED = "total_spider_played";
    public static final String PARAMETER_TOTAL_TRIPEAKS_PLAYED = "total_tripeaks_played";
    public static final String PARAMETER_MOVES_MADE = "moves_made";
    public static final String PARAMETER_CARDS_LEFT = "cards_left";

    public static final String PARAMETER_REVIVES_FAILED = "revives_failed";
    public static final String PARAMETER_REVIVES_ACCEPTED = "revives_accepted";
    public static final String PARAMETER_REVIVES_SHOWN = "revives_shown";
    /**
     * The stored key is "current_game_revives_time", which does not share the "revives_" prefix of
     * the keys above it.
     */
    public static final String PARAMETER_REVIVES = "current_game_revives_time";
    public static final String PARAMETER_REVIVES_ACTION = "revives_action";

    public static final String PARAMETER_CHOICE = "choice";
    public static final String PARAMETER_SURRENDER = "surrender";
    /**
     * These two keys are camelCase, unlike the snake_case keys around them.
     */
    public static final String PARAMETER_TOTAL_SCORE_COUNT = "totalScoreCount";
    public static final String PARAMETER_TOTAL_GAME_COUNT = "totalGameCount";
    public static final String PARAMETER_AUTO_COMPLETE = "auto_complete";
    public static final String PARAMETER_SCORE = "score";
    public static final String PARAMETER_TIME_DAYS = "time_days";
    public static final String PARAMETER_TIME_SEC = "time_sec";
    /**
     * Holds the same "time_sec" as PARAMETER_TIME_SEC above and LL_ATTRIBUTE_NAME_TIME_SEC below,
     * so a launch time and any other time_sec value land under one key.
     */
    public static final String PARAMETER_APP_LAUNCH_TIME = "time_sec";

    /**
     * "day_of_playing" also appears as LL_ATTRIBUTE_DAY_OF_PLAYING and LL_ATRIBUTE_DAY_OF_PLAYING
     * below, and EVENT_DAY_OF_PLAYING_CHANGE at the top extends it with "_change".
     */
    public static final String PARAMETER_DAY_OF_PLAYING = "day_of_playing";

    public static final String PARAMETER_HANDEDNESS = "handedness";
    public static final String PARAMETER_ORIENTATION = "orientation";

    public static final String PARAMETER_CLOSE_ACTION = "close_action";
    public static final String PARAMETER_REPLAY_TYPE = "replay_type";
    public static final String PARAMETER_RV_READY = "rv_ready";
    public static final String PARAMETER_FAIL_COUNT = "fail_count";

    public static final String PARAMETER_AVERAGE_FPS = "average_fps";
    public static final String PARAMETER_AVERAGE_RAM = "average_ram";


    public static final String PARAMETER_TOTAL_VALUE = "total_value";

    public static final String PARAMETER_NAME_TRANSACTION_ID = "transaction_id";
    /**
     * Same "source" string as PARAMETER_SOURCE and LL_ATTRIBUTE_NAME_SOURCE.
     */
    public static final String PARAMETER_NAME_SOURCE = "source";
    public static final String PARAMETER_NAME_IS_VERIFIED = "is_verified";
    public static final String PARAMETER_NAME_TRANSACTION_TYPE = "transaction_type";
    public static final String PARAMETER_NAME_REFUND_REASON = "refund_reason";
    public static final String PARAMETER_NAME_ORIGINAL_TRANSACTION_ID = "original_transaction_id";
    /**
     * A price can be sent under two keys: usd_price, and the pair display_price plus
     * display_currency.
     */
    public static final String PARAMETER_NAME_USD_PRICE = "usd_price";
    public static final String PARAMETER_NAME_DISPLAY_PRICE = "display_price";
    public static final String PARAMETER_NAME_DISPLAY_CURRENCY = "display_currency";

    public static final String PARAMETER_NAME_IS_SANDBOX = "is_sandbox";
    public static final String PARAMETER_NAME_RECEIPT_STRING = "receipt_string";

    public static final String PARAMETER_NAME_ANALYTICS_INSTALLATION_ID = "analytics_installation_id";

    //****************Game Event Names*************************************
    public static final String GAME_START = "Game_Start";
    public static final String HINT_PRESSED = "Hint_Pressed";
    public static final String SHUFFLE_PRESSED = "Shuffle_Pressed";
    public static final String UNDO_PRESSED = "Undo_Pressed";
    /**
     * "GameComplete" and the two Customize names have no underscore, unlike "Game_Start" and the
     * other names in this group.
     */
    public static final String GAME_COMPLETE = "GameComplete";

    public static final String CUSTOMIZE_EVENT = "CustomizeEvent";
    public static final String CUSTOMIZE_COMPLETE = "CustomizeComplete";
    public static final String RESTORE_PURCHASE_POPUP = "RestorePurchasePopup";
    public static final String NO_WATERFALL_FILL = "NoWaterfallFill";

    public static final String LEADERBOARD_ICON_PRESSED = "Leaderboard_Icon_Pressed";
    public static final String PROGRESS_STEP = "Progress_Step";
    public static final String LEADERBOARD_SCREEN_ACTIONS = "Leaderboard_Screen_Actions";
    public static final String UNLOCK= "Unlock";

    /**
     * The event name sent is "UI_Popup", not a form of POPUP_SHOW_EVENT.
     */
    public static final String POPUP_SHOW_EVENT = "UI_Popup";
    public static final String PLAY_POPUP_ACTIONS = "Play_Popup_Actions";

    public static final String LIVE_EVENT_STEP = "Live_Event_Step";
    public static final String BANNER_AD_VIEWED = "BannerAdViewed";
    public static final String RV_AD_VIEWED = "RV_Ad_Viewed";
    public static final String INTERSTITIAL_AD_VIEWED = "InterstitialAdViewed";

    public static final String RATE_ME = "Rate_Me";
    public static final String SETTING_CHANGED = "Setting_Changed";
    public static final String PLAYER_ACTIONS = "player_actions";

    public static final String EVENT_NAME_LTV_IAP_ATTEMPT = "LTV_IAP_Attempt";
    public static final String EVENT_NAME_LTV_IAP_SUCCESS = "LTV_IAP_Success";
    public static final String EVENT_NAME_LTV_IAP_FAIL = "LTV_IAP_Fail";
    public static final String EVENT_NAME_APP_LAUNCH = "App_Launch";
    public static final String EVENT_NAME_APP_EXIT = "App_Exit";
    public static final String EVENT_NAME_FIRST_LAUNCH = "First_Launch";
    /**
     * The value is "Loading_Screen_Studio"; together with EVENT_NAME_LOADING_SCREEN_GAME it makes
     * a pair of names that share the "Loading_Screen_" prefix.
     */
    public static final String EVENT_NAME_ALVOLOR_LOADING = "Loading_Screen_Studio";
    public static final String EVENT_NAME_LOADING_SCREEN_GAME = "Loading_Screen_Game";
    public static final String EVENT_DEVICE_ORIENTATION = "Device_Orientation";
    /**
     * These two lower-case values differ from the "Device_Orientation" event name above, and
     * "settings_screen" is a different string from ScreenNames.SETTINGS_SCREEN ("SettingsScreen").
     */
    public static final String EVENT_NAME_ORIENTATION_DEVICE = "device_rotation";
    public static final String EVENT_NAME_ORIENTATION_SETTING = "settings_screen";

    /**
     * Lower-case suffixes with a leading underscore: appending APPEND_ATTEMPT to
     * LL_EVENT_NAME_LTV_IAP gives "LTV_IAP_attempt", which differs by case from
     * EVENT_NAME_LTV_IAP_ATTEMPT ("LTV_IAP_Attempt"), so the two ways of building the name do not
     * yield the same event.
     */
    public static final String APPEND_ATTEMPT = "_attempt";
    public static final String APPEND_FAIL = "_fail";
    public static final String APPEND_SUCCESS = "_success";

    /**
     * These three keys are camelCase, while the two biscuit keys after them are snake_case.
     */
    public static final String ATTRIBUTE_NAME_CANCEL_REASON = "cancelReason";
    public static final String ATTRIBUTE_NAME_CANCEL_REASON_SURVEY = "cancelReasonString";
    public static final String ATTRIBUTE_NAME_CANCEL_TIMESTAMP = "cancelTimestamp";
    public static final String ATTRIBUTE_BISCUIT_COUNT = "biscuit_count";
    public static final String ATTRIBUTE_BISCUIT_COST = "biscuit_cost";

    /**
     * Same strings as PARAMETER_CHOICE and PARAMETER_STATE, so either constant writes the same
     * key.
     */
    public static final String LOCALYTICS_NAME_CHOICE = "choice";
    public static final String LOCALYTICS_NAME_STATE = "state";
    public static final String LOCALYTICS_NAME_POPUP_ID = "popup_id";
    public static final String NAME_DEFAULT = "default";

    /**
     * Category names are capitalised single words.
     */
    public static final String CATEGORY_GAME = "Game";
    public static final String CATEGORY_SETTINGS = "Settings";
    public static final String CATEGORY_HEARTBEAT = "Heartbeat";
    public static final String CATEGORY_MONETIZATION = "Monetization";

    /**
     * These four event names are lower snake_case, whereas the three below use capitalised words
     * ("Purchase_Start").
     */
    public static final String GALDELIA_EVENT_PURCHASE_ATTEMPT = "purchase_attempt";
    public static final String GALDELIA_EVENT_PURCHASE_SUCCESS = "purchase_success";
    public static final String GALDELIA_EVENT_SUBSCRIPTION_ATTEMPT = "subscription_attempt";
    public static final String GALDELIA_EVENT_SUBSCRIPTION_SUCCESS = "subscription_success";

    public static final String FIREBASE_GALDELIA_EVENT_PURCHASE_START = "Purchase_Start";
    public static final String FIREBASE_GALDELIA_EVENT_PURCHASE_COMPLETE = "Purchase_Complete";
    public static final String FIREBASE_GALDELIA_EVENT_TUTORIAL_COMPLETE = "Tutorial_Complete";

    /**
     * Parameter names here are snake_case, but TJ_ATTRIBUTE_NAME_PRODUCT_ID below is "productId",
     * so the same product id goes under two different key spellings.
     */
    public static final String TJ_PARAMETER_NAME_PRODUCT_ID = "product_id";
    public static final String TJ_PARAMETER_NAME_QUANTITY = "quantity";
    public static final String TJ_PARAMETER_NAME_UNIT_PRICE = "unit_price";
    public static final String TJ_PARAMETER_NAME_CURRENCY = "currency";
    public static final String TJ_PARAMETER_NAME_PURCHASE_DATA = "purchase_data";
    public static final String TJ_PARAMETER_NAME_DATA_SIGNATURE = "data_signature";
    public static final String TJ_PARAMETER_NAME_LEVEL_IDENTIFIER = "level_identifier";

    public static final String TJ_ATTRIBUTE_NAME_PRODUCT_ID = "productId";

    /**
     * The quantity is the String "1", not an int, so it fits String-valued maps as is; "USD" is
     * the ISO 4217 code for US dollars.
     */
    public static final String TJ_PARAMETER_VALUE_QUANTITY = "1";
    public static final String TJ_PARAMETER_VALUE_CURRENCY = "USD";

    /**
     * These are lower-case words, while Status.ATTEMPT.name() gives "ATTEMPT", so the enum's names
     * and these strings never match under String.equals.
     */
    public static final String NAME_ATTEMPT = "attempt";

    public static final String NAME_SUCCESS = "success";

    public static final String NAME_FAILED = "failed";

    /**
     * "no fill" and "not met" contain a space, unlike the snake_case keys they would be paired
     * with.
     */
    public static final String VALUE_NO_FILL = "no fill";
    public static final String VALUE_NA = "NA";
    public static final String VALUE_EXEMPT = "exempt";
    public static final String VALUE_READY = "ready";
    public static final String VALUE_NOT_MET = "not met";

    /**
     * "startdate" and "starttime" run the words together with no separator.
     */
    public static final String FL_PARAMETER_NAME_START_DATE = "startdate";
    public static final String FL_PARAMETER_NAME_START_TIME = "starttime";
    public static final String LOCALYTICS_NAME_FLIGHT = "flight";
    public static final String LOCALYTICS_NAME_LEVELID = "levelID";
    public static final String LOCALYTICS_NAME_REWARD_VALUE = "rewardValue";
    public static final String LOCALYTICS_NAME_INTERACT_WITH_POPUP = "Interact_With_Popup";


    /**
     * Kept as the String "-1", so it compares with string values; Integer.parseInt("-1") gives -1
     * if a number is needed.
     */
    public static final String NAME_FLIGHT_NEGATIVE_ONE = "-1";
    public static final String FL_PARAMETER_NAME_VERSION = "version";
    public static final String FL_PARAMETER_NAME_ANDROID = "android";
    public static final String FL_PARAMETER_NAME_UNIQUE_ID = "uniqueid";
    public static final String FL_PARAMETER_NAME_DEVICE = "device";
    public static final String FL_PARAMETER_NAME_FLIGHT = "flight_number";

    /**
     * The launch-type values come in two spellings: "push_notification" vs "push_notif" and
     * "local_notification" vs "local_notif", so a comparison must use the constant that the value
     * was written with.
     */
    public static final String LAUNCH_TYPE = "launchType";
    public static final String NAME_PUSH_NOTIFICATION = "push_notification";
    public static final String LAUNCH_TYPE_PUSH = "push_notif";
    public static final String NAME_LOCAl_NOTIFICATION = "local_notification";
    public static final String LAUNCH_TYPE_LOCAL = "local_notif";
    public static final String NAME_CUSTOM_URL = "custom_url";
    public static final String NAME_MULTITASK = "multitask";

    /**
     * PascalCase "IsAutocomplete" is a different key from PARAMETER_AUTO_COMPLETE
     * ("auto_complete").
     */
    public static final String IS_AUTO_COMPLETE = "IsAutocomplete";

    /**
     * "tutorial_complete" differs only by case from FIREBASE_GALDELIA_EVENT_TUTORIAL_COMPLETE
     * ("Tutorial_Complete"), so the two are distinct strings.
     */
    public static final String UA_TUTORIAL_COMPLETE = "tutorial_complete";
    public static final String UA_RV_1_COMPLETE = "rv_1_complete";
    public static final String UA_RV_3_COMPLETE = "rv_3_complete";
    /**
     * Pattern with one integer slot at the end: String.format(UA_GAME_COMPLETE_FIREBASE, 10) gives
     * "game_complete_10", and a String argument makes String.format throw
     * IllegalFormatConversionException.
     */
    public static final String UA_GAME_COMPLETE_FIREBASE = "game_complete_%d";
    /**
     * The count comes first here: String.format(UA_GAME_COMPLETE_GALDELIA, 5) gives "5 Game
     * Complete".
     */
    public static final String UA_GAME_COMPLETE_GALDELIA = "%d Game Complete";

    public static final String LL_ATTRIBUTE_NAME_NETWORK = "network";
    public static final String LL_ATTRIBUTE_NAME_REWARD = "reward";
    public static final String LL_ATTRIBUTE_NAME_STEP = "step";
    public static final String LL_ATTRIBUTE_NAME_IAP_COUNT = "iap_count";
    public static final String LL_ATTRIBUTE_NAME_LOADING_TIME = "loading_time";

    public static final String LL_ATTRIBUTE_NAME_AMOUNT = "amount";
    public static final String LL_ATTRIBUTE_NAME_FAIL_COUNT = "fail_count";
    public static final String LL_ATTRIBUTE_NAME_ATTEMPTS = "attempts";
    public static final String LL_ATTRIBUTE_NAME_DETAILS = "details";

    public static final String LL_ATTRIBUTE_NAME_TYPE = "type";

    public static final String LL_ATTRIBUTE_NAME_GAME_MODE = "game_mode";
    public static final String LL_ATTRIBUTE_NAME_IS_RESUME = "is_resume";
    public static final String LL_ATTRIBUTE_NAME_LEVEL_ID = "level_id";
    public static final String LL_ATTRIBUTE_NAME_COMPLETION_TIME = "completion_time";
    public static final String LL_ATTRIBUTE_NAME_SCORE = "score";
    public static final String LL_ATTRIBUTE_NAME_VICTORY = "victory";

    public static final String LL_ATTRIBUTE_NAME_COIN_REWARD = "coin_reward";
    public static final String LL_ATTRIBUTE_NAME_HEART_COST = "heart_cost";
    /**
     * The key sent is "high_score", spelled out in full, not "hi_score".
     */
    public static final String LL_ATTRIBUTE_NAME_HI_SCORE = "high_score";
    public static final String LL_ATTRIBUTE_NAME_SKIN_ID = "skin_id";
    public static final String LL_ATTRIBUTE_NAME_VALUE = "value";

    /**
     * The unit is in the key: minutes here, while LL_ATTRIBUTE_NAME_TIME_SEC holds seconds.
     */
    public static final String LL_ATTRIBUTE_NAME_TIME_AWAY_MINUTES = "time_away_minutes";

    public static final String LL_ATTRIBUTE_NAME_TIME_SEC = "time_sec";
    public static final String LL_ATTRIBUTE_NAME_SHOW_TIME = "show_time";
    public static final String LL_ATTRIBUTE_NAME_SCREEN = "screen";
    public static final String LL_ATTRIBUTE_NAME_SETTING = "setting";
    public static final String LL_ATTRIBUTE_NAME_STATE = "state";
    public static final String LL_ATTRIBUTE_NAME_FPS = "fps";
    public static final String LL_ATTRIBUTE_NAME_RAM = "ram";
    public static final String LL_ATTRIBUTE_PIXEL_DENSITY = "pixel_density";
    /**
     * "total_ram" is also CUSTOM_DIMENSION_TOTAL_RAM at the end of the class.
     */
    public static final String LL_ATTRIBUTE_TOTAL_RAM = "total_ram";
    public static final String LL_ATTRIBUTE_GPU_VENDOR = "gpu_vendor";
    public static final String LL_ATTRIBUTE_IS_TABLET = "is_tablet";
    public static final String LL_ATTRIBUTE_NAME_TIME_SESSION_MIN = "time_sesion_min";
    public static final String LL_ATTRIBUTE_IS_64BIT = "is_64bit";

    public static final String LL_ATTRIBUTE_DEVICE_BRAND = "device_brand";
    public static final String LL_ATTRIBUTE_DEVICE_MODEL = "device_model";

    public static final String LL_ATTRIBUTE_RV_LIMIT_REACHED = "rv_limit_reached";
    public static final String LL_ATTRIBUTE_RV_READY = "rv_ready";
    public static final String LL_ATTRIBUTE_TRIGGERED_MANUALLY = "triggered_manually";

    public static final String LL_ATTRIBUTE_PURCHASE_TYPE = "purchase_type";

    /**
     * camelCase key, unlike the snake_case keys around it.
     */
    public static final String IS_PRODUCTION = "isProduction";

    public static final String CMP_GDPR_POPUP = "cmp_gdpr";
    public static final String CMP_GDPR_CHOICE = "cmp_gdpr_choice";
    public static final String CMP_GDPR_CONSENTS = "consents";
    /**
     * The five values that share the CMP_GDPR_CHOICE_VALUE_ prefix are all lower case;
     * "specific_consent_obtained" and "not_required" use underscores between their words.
     */
    public static final String CMP_GDPR_CHOICE_VALUE_UNKNOWN = "unknown";
    public static final String CMP_GDPR_CHOICE_VALUE_CONSENT = "consent";
    public static final String CMP_GDPR_CHOICE_VALUE_DENY = "deny";
    public static final String CMP_GDPR_CHOICE_VALUE_SPECIFIC_CONSENT_OBTAINED = "specific_consent_obtained";
    public static final String CMP_GDPR_CHOICE_VALUE_NOT_REQUIRED = "not_required";

    /**
     * Base event name. The three EVENT_NAME_LTV_IAP_* names above end in capitalised "_Attempt",
     * "_Success" and "_Fail", not in the lower-case APPEND_* suffixes.
     */
    public static final String LL_EVENT_NAME_LTV_IAP = "LTV_IAP";

    public static final String LL_ATTRIBUTE_NAME_ERROR_STRING = "error_string";

    public static final String LL_ATTRIBUTE_NAME_AD_COUNT = "ad_count";
    public static final String LL_ATTRIBUTE_NAME_IS_REWARDED = "is_rewarded";

    public static final String LL_ATTRIBUTE_NAME_SOURCE = "source";
    public static final String LL_ATTRIBUTE_NAME_IAP_NAME = "iap_name";
    public static final String LL_ATTRIBUTE_NAME_IAP_SOURCE = "iap_source";
    public static final String LL_ATTRIBUTE_NAME_IAP_ID = "iap_id";
    public static final String LL_ATTRIBUTE_NAME_CHOICE = "choice";
    public static final String LL_ATTRIBUTE_NAME_TOTAL_VALUE = "total_value";
    public static final String LL_ATTRIBUTE_NAME_TOKEN = "token";

    public static final String LL_ATTRIBUTE_NAME_TRANSACTION_ID = "transaction_id";

    public static final String LL_ATTRIBUTE_NAME_IS_RETAINED = "is_retained";

    /**
     * Same "day_of_playing" string as PARAMETER_DAY_OF_PLAYING and LL_ATRIBUTE_DAY_OF_PLAYING.
     */
    public static final String LL_ATTRIBUTE_DAY_OF_PLAYING = "day_of_playing";

    /**
     * Declaration order sets ordinal(): START_LOAD is 0 and END_LOAD is 3, so reordering the
     * constants changes any value taken from ordinal() or compareTo.
     */
    public enum LoadStep {
        START_LOAD,
        USER_LOAD,
        PROGRESS_LOAD,
        END_LOAD
    }

    /**
     * The constants carry no string, so they are not linked to LAUNCH_TYPE_PUSH, NAME_CUSTOM_URL
     * or the other launch strings; name() gives the Java name, for example "URL_SCHEME".
     */
    public enum LaunchType {
        REGULAR,
        PUSH_NOTIFICATION,
        LOCAL_NOTIFICATION,
        URL_SCHEME,
        MULTITASK
    }

    /**
     * ExitType.MULTITASK and LaunchType.MULTITASK are distinct constants of different types, so
     * equals between them is always false.
     */
    public enum ExitType {
        MULTITASK,
        FORCE_QUIT
    }

    public enum Status {
        ATTEMPT,
        SUCCESS,
        FAILED
    }

    public static final String LL_ATTRIBUTE_OS_VERSION = "os_version";
    public static final String LL_ATRIBUTE_DAY_OF_PLAYING = "day_of_playing";

    /**
     * These are the dimension keys that PhoenixDimensionManager.updateDimension sends through
     * PhoenixCloud.setDimension.
     */
    public static final String CUSTOM_DIMENSION_TOTAL_RAM = "total_ram";
    public static final String CUSTOM_DIMENSION_IS_NO_ADS_USER = "is_no_ads_user";
}
