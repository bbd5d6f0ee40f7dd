package com.alvolor.solitaireandroid.flightTableStruct;

/**
 * Despite the column comments below, each KEY_ constant is a row key stored in the pk_key column.
 * The setting for that key is read from the VALUE column.
 */
public final class TableAdMobConfig {
    /**
     * The pk_key column
     */
    public static final String KEY_PRELOAD_INT_TOGGLE = "preloadInterstitialAds";
    /**
     * The pk_key column
     */
    public static final String KEY_PRELOAD_RV_TOGGLE = "preloadRewardedVideoAds";
    /**
     * The pk_key column
     */
    public static final String KEY_PRELOAD_INT_BUFFER_SIZE = "preloadedInterstitialBufferSize";
    /**
     * The pk_key column
     */
    public static final String KEY_PRELOAD_RV_BUFFER_SIZE = "preloadedRewardedBufferSize";
    /**
     * The pk_key column
     */
    public static final String KEY_DYNAMIC_DELAY_INIT = "dynamicAdInitializationDelay";
    /** The pk_key column */
    public static final String KEY_PER_BUYER_BNR_TOGGLE = "perBuyerBannerAdEnabled";
    /** The pk_key column */
    public static final String KEY_PER_BUYER_BNR_BUFFER_SIZE = "perBuyerBannerAdBufferSize";
    /** The pk_key column */
    public static final String KEY_PER_BUYER_BNR_REFRESH = "perBuyerBannerAdDefaultRefresh";

    /**
     * The value column
     */
    public static final String VALUE = "value";
}
