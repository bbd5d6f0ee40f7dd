/*
 * String keys naming the columns of an events table. Each row carries a name, category,
 * persistence key and type, a count, an enabled flag, a user-engaged logging flag, a type, a
 * network type and a value.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableUAEvents {
    public static final String KEY_PK_NAME = "pk_name";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_PERSISTENCE_KEY = "persistenceKey";
    public static final String KEY_COUNT = "count";
    public static final String KEY_IS_ENABLED = "isEnabled";
    public static final String KEY_PERSISTENCE_TYPE = "persistenceType";
    public static final String KEY_SHOULD_LOG_USER_ENGAGED = "shouldLogUserEngaged";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NETWORK_TYPE = "networkType";
    /**
     * The one key here without the KEY_ prefix; callers refer to it as VALUE.
     */
    public static final String VALUE = "value";
}
