package com.alvolor.kaadmob.admobmediation.bannerviews;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * A banner view the banner provider can drive whether it refreshes itself (AdMobBannerRefreshView)
 * or not (AdMobBannerStandardView). The wrapper is not a view: getBannerView is what goes into a
 * layout.
 */
public interface AdMobBannerView {

    void destroyView();

    String getAdUnitId();

    ViewGroup getBannerView();

    int getHashCode();

    ViewParent getParent();

    ResponseInfo getResponseInfo();

    boolean isLoading();

    boolean isVisible();

    void load();

    void onHide();

    void onShow();

    void setAdListener(AdListener listener);

    void setAdSize(AdSize adSize);

    void setAdUnitId(String adUnitId);

    void setConfiguration(BannerRefreshConfiguration configuration);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setOnPaidEventListener(OnPaidEventListener onPaidEventListener);

    /**
     * True makes the view visible; false hides it (GONE).
     */
    void setVisibility(boolean visibility);
}
