package com.alvolor.androidsharedlibs.solrino.kaadmanager;

import android.app.Activity;
import android.view.ViewGroup;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoListeners;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;

/**
 * An ad manager as the app sees it (implemented by AbstractKaAdsManager and its network managers).
 * The app forwards its activity lifecycle through onActivityCreated/Resumed/Paused.
 */
public interface KaAdsManager {

    String getAdManagerTag();

    /**
     * Starts the ad network's SDK; the result arrives asynchronously.
     */
    void initialize(Activity activity);

    boolean isInitialized();

    void showMediationDebugger();

    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onAppForeground();

    SolriNoProvider getProviderOfType(KooAdType adType);

    boolean isReadyToPresentAdForFormat(KooAdType adType);

    void presentAd(Activity activity, KooAdType adType);

    void requestAds();

    void refreshProviderConfig();

    void setBannerContainer(ViewGroup container);

    void setBannerListener(SolriNoListeners.SolriNoBannerListener bannerListener);

    void setInterstitialListener(SolriNoListeners.SolriNoInterstitialListener interstitialAdListener);

    void setVideoAdListener(SolriNoListeners.SolriNoVideoAdListener videoAdListener);

    void setAppOpenAdListener(SolriNoListeners.SolriNoAppOpenListener appOpenAdListener);

    void showBannerAds(String screenName);

    void hideBannerAds();

    void startPreloadingAdsOfType(KooAdType adType);

    void stopPreloadingAdsOfType(KooAdType adType);

    void startRefreshBannerAds();
}
