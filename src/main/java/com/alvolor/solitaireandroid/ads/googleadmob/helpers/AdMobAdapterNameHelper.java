package com.alvolor.solitaireandroid.ads.googleadmob.helpers;

import java.util.Locale;

/**
 * Helper to turn verbose class names of adapters into a friendlier format for our users
 */

public class AdMobAdapterNameHelper {
    /**
     * Given the full AdMob/Mediation adapter class name, returns the friendly name of that network,
     * or the given class name unchanged if the network is not recognized
     */
    public static String getNetworkName(String adMobAdapterFullClassname) {
        // Locale.ROOT keeps matching independent of device language, e.g. "I" still lowercases to
        // "i" under Turkish. A null name throws NullPointerException here.
        final String adapterName_lowercase = adMobAdapterFullClassname.toLowerCase(Locale.ROOT);
        if (adapterName_lowercase.contains("admob")) {
            return "Google AdMob";
        }
        if (adapterName_lowercase.contains("facebook")) {
            return "Facebook";
        }
        if (adapterName_lowercase.contains("applovin")) {
            return "AppLovin";
        }
        if (adapterName_lowercase.contains("ironsource")) {
            return "ironSource";
        }
        if (adapterName_lowercase.contains("mintegral")) {
            return "Mintegral";
        }
        if (adapterName_lowercase.contains("pangle")) {
            return "Pangle";
        }
        if (adapterName_lowercase.contains("unity")) {
            return "Unity Ads";
        }
        if (adapterName_lowercase.contains("vungle")) {
            return "Liftoff Monetize";
        }
        if (adapterName_lowercase.contains("chartboost")) {
            return "Chartboost";
        }
        if (adapterName_lowercase.contains("fyber")) {
            return "DT Exchange";
        }
        // First match wins, so order matters. "gms" is the broadest substring and sits last, so
        // any more specific network name checked earlier takes precedence.
        if (adapterName_lowercase.contains("gms")) {
            return "Google Mobile Ads SDK";
        }
        return adMobAdapterFullClassname;
    }
}
