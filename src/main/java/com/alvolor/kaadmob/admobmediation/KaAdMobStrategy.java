package com.alvolor.kaadmob.admobmediation;

import android.view.ViewGroup;

import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaAdManagerStrategy;

import java.util.List;

/**
 * The app's answers to KaAdMobManager: ad units, buffer sizes, preloading, banner refresh and
 * load delays.
 */
public interface KaAdMobStrategy extends KaAdManagerStrategy {

    ViewGroup.LayoutParams generateBannerViewLayoutParams();

    int getAdBufferSize(KooAdType adType);

    String getAdUnit(KooAdType adType);

    BannerRefreshConfiguration getBannerAdsRefreshConfig();

    /**
     * Seconds after which MobileAds initialization counts as done; 0 or less waits for the SDK.
     */
    int getDynamicInitDelaySec();

    int getINTLoadDelayMilliSec();

    int getRVLoadDelayMilliSec();

    List<String> getTestDeviceIds();

    boolean shouldLoadINTFirst();

    boolean isPreloadEnabledForAdType(KooAdType adType);

    boolean staggerInitialLoadingEnabled();
}
