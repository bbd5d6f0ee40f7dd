/*
 * Holds five string keys, an initial-level and an interval-level key for each of OptOut and OptIn,
 * plus pk_Tier, whose capital T differs from pk_tier.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableInterstitialShowConfig {
    public final static String OPT_OUT_INITIAL_LEVEL_SHOW = "OptOutInitialLevelShow";
    public final static String OPT_OUT_INTERVAL_LEVEL_SHOW = "OptOutIntervalLevelShow";
    public final static String OPT_IN_INITIAL_LEVEL_SHOW = "OptInInitialLevelShow";
    public final static String OPT_IN_INTERVAL_LEVEL_SHOW = "OptInIntervalLevelShow";
    public final static String PK_TIER = "pk_Tier";
}
