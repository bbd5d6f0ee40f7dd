/*
 * Holds per-show state for an interstitial: its source label, whether it was clicked, and a value.
 */
package com.alvolor.solitaireandroid.ads.kaadmob.adModels;

public class InterstitialAd extends MediationAd {
    public String interstitialAdSource;
    public boolean adWasClicked;
    public double value;
    public static String INTERSTITIAL_AD_SOURCE_MULTITASK_PREFIX = "multitask_";
}
