// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): only the members the app calls; no ad ever fills.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.preload.Preloads;

/** Preloads never fill: start answers "no fill" through the callback and no ad is ever available. */
public final class RewardedAdPreloader {
    private static final Preloads preloads = new Preloads();

    private RewardedAdPreloader() {
    }

    public static boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        return preloads.start(preloadId, configuration, callback);
    }

    public static boolean isAdAvailable(String preloadId) {
        return false;
    }

    public static int getNumAdsAvailable(String preloadId) {
        return 0;
    }

    public static RewardedAd pollAd(String preloadId) {
        return null;
    }

    public static boolean destroy(String preloadId) {
        return preloads.destroy(preloadId);
    }
}
