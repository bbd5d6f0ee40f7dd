/*
 * Computes an inline adaptive AdMob banner size once, from a width and a height cap, and caches
 * its dp and pixel dimensions so callers read fixed values without recomputing them.
 */
package com.alvolor.kaadmob.admobmediation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;

public class AdMobBannerAdSizeConfig {
    private final AdSize bannerAdSize;

    private final int bannerHeightDp;
    private final int bannerWidthDp;
    private final int bannerHeightPx;
    private final int bannerWidthPx;

    public AdMobBannerAdSizeConfig(@NonNull Activity activity, int widthDp, int maxHeightDp) {
        bannerAdSize = AdSize.getInlineAdaptiveBannerAdSize(widthDp, maxHeightDp);
        bannerHeightDp = bannerAdSize.getHeight(); 
        bannerWidthDp = bannerAdSize.getWidth();
        // Pixel sizes use the passed activity's display metrics, so they reflect the screen
        // density at construction time.
        bannerHeightPx = bannerAdSize.getHeightInPixels(activity);
        bannerWidthPx = bannerAdSize.getWidthInPixels(activity);
    }

    public AdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public int getBannerHeightDp() {
        return bannerHeightDp;
    }

    public int getBannerHeightPx() {
        return bannerHeightPx;
    }

    public int getBannerWidthDp() {
        return bannerWidthDp;
    }

    public int getBannerWidthPx() {
        return bannerWidthPx;
    }
}
