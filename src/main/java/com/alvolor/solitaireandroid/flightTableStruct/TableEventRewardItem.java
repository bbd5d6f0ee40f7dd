/*
 * Holds eight distinct snake_case string keys and nothing else; pk_id and game_mode also appear as
 * keys in sibling tables, so each names a field only within its own table.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableEventRewardItem
{
    public final static String KEY_PK_ID = "pk_id";
    public final static String KEY_EVENT_ID = "event_id";
    public final static String KEY_REWARD_ID = "reward_id";
    public final static String KEY_CHALLENGE_TYPE = "challenge_type";
    public final static String KEY_STEP = "step";
    public final static String KEY_CHALLENGE_VALUE = "challenge_value";
    public final static String KEY_SUB_QUEST_ID = "sub_quest_id";
    public final static String KEY_GAME_MODE = "game_mode";
}
