package com.alvolor.solitaireandroid.flightTableStruct;

/**
 * Each KEY_ constant is a row key in the pk_key column, and its setting is read from the VALUE
 * column.
 */
public final class TableAdMobMediationConfig {
    /** The pk_key column */
    public static final String KEY_INT_ID = "adMobInterstitial";
    /** The pk_key column */
    public static final String KEY_BNR_ID = "adMobBanner";
    /** The pk_key column */
    public static final String KEY_RV_ID = "adMobRV";
    /** The value column */
    public static final String VALUE = "value";
}
