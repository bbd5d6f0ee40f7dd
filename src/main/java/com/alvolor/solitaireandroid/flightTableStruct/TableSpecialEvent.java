/*
 * Column-name keys for reading special-event rows: an id, an event name, start and end dates, and
 * an asset pack name.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableSpecialEvent {
    public static final String KEY_PK_ID = "pk_id";
    public static final String KEY_EVENT_NAME = "eventName";
    public static final String KEY_START_DATE = "startDate";
    public static final String KEY_END_DATE = "endDate";
    public static final String KEY_ASSET_PACK_NAME = "assetPackName";
}
