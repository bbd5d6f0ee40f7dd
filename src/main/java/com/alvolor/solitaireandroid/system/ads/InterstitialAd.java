/*
 * Holds the state of one interstitial being shown: which game action triggered it, the provider
 * used, and the event value logged with it.
 */
package com.alvolor.solitaireandroid.system.ads;

import com.solrino.core.SolriNoProvider;

public class InterstitialAd {
    public static String INTERSTITIAL_AD_SOURCE_NEW_DEAL = "new_deal";
    public static String INTERSTITIAL_AD_SOURCE_PLAY_OLD_DAILY = "play_old_daily";
    public static String INTERSTITIAL_AD_SOURCE_SHUFFLE = "shuffle";

    public String interstitialAdSource;
    /**
     * Copied from the provider's eventValue() when the ad is started and reused for the success
     * and failure analytics events.
     */
    public double value;
    public SolriNoProvider provider;
}
