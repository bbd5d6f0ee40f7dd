/*
 * Pairs a banner's provider with a source label and a recently-fetched flag; the factory leaves
 * bannerAdSource null.
 */
package com.alvolor.solitaireandroid.system.ads;

import com.solrino.core.SolriNoProvider;

public class BannerAd {
    public SolriNoProvider provider;
    public String bannerAdSource;
    public boolean isRecentlyFetched;

    public static BannerAd bannerAd(SolriNoProvider provider, boolean isRecentlyFetched) {
        BannerAd bannerAd = new BannerAd();
        bannerAd.provider = provider;
        bannerAd.isRecentlyFetched = isRecentlyFetched;
        return bannerAd;
    }
}
