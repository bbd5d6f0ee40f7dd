package com.alvolor.androidsharedlibs.solrino.kaadmanager;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;

import java.util.List;

/**
 * The app's answers to an ad manager: which ad types are on, which screens show banners, and how
 * failed loads are retried.
 */
public interface KaAdManagerStrategy {

    boolean isNetworkAvailable();

    boolean shouldReloadAdsManuallyAfterFail(KooAdType adType);

    /**
     * Above 0 the banner refreshes itself, so no retry timer is kept for it.
     */
    int getBannerAdsRefreshIntervalSec();

    boolean isAdTypeEnabled(KooAdType adType);

    boolean isAdsEnabledForCurrentAdBehavior(KooAdType adType);

    boolean isAdsEnabledForDevSegProfile(KooAdType adType);

    /**
     * Screen names that show banners; empty means every screen.
     */
    List<String> getBannerAdsEnabledScreens();
}
