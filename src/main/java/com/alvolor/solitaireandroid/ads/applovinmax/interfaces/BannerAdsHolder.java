/*
 * Contract for a screen that hosts a banner view and toggles its visibility.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.interfaces;

import android.view.View;

public interface BannerAdsHolder {

    void showBannerAds();

    void hideBannerAds();

    void addBannerAdView(View bannerAdView);
}
