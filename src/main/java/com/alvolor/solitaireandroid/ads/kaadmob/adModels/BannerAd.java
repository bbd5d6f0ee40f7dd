/*
 * Describes one presented banner for listeners: which provider served it, a source label, and
 * whether the ad was freshly fetched. The two-argument factory also fills the mediation name and
 * show time from the provider's custom data, while getEventValue and getProviderName prefer values
 * set through the mediation setters and otherwise ask the provider.
 */
package com.alvolor.solitaireandroid.ads.kaadmob.adModels;

import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;

import java.util.HashMap;

public class BannerAd extends MediationAd {
    public String bannerAdSource;
    public boolean isRecentlyFetched;
    public HashMap<String, Object> data;
    public SolriNoProvider provider;

    public static BannerAd bannerAd(SolriNoProvider bannerAdProvider, String bannerAdSource, boolean isRecentlyFetched) {
        return new BannerAd(bannerAdProvider, bannerAdSource, isRecentlyFetched);
    }

    public static BannerAd bannerAd(SolriNoProvider bannerAdProvider, boolean isRecentlyFetched) {
        // The source label is fixed to "na" on this path; the three-argument factory takes a label
        // from the caller instead.
        BannerAd bannerAd = new BannerAd(bannerAdProvider, "na", isRecentlyFetched);
        bannerAd.provider = bannerAdProvider;
        bannerAd.isRecentlyFetched = isRecentlyFetched;

        // Each entry is applied only when its key exists and its value has the expected type; for
        // example {"ad_show_time": 30} stored as an Integer sets the show time to 30, but a Long
        // or String value is skipped and the show time stays -1.
        HashMap customData = bannerAdProvider.getCustomData();
        if (customData != null) {
            if (customData.containsKey("ad_mediation_network")) {
                Object mediationName = customData.get("ad_mediation_network");
                if (mediationName != null && mediationName instanceof String) {
                    bannerAd.setMediationName((String) mediationName);
                }
            }
            if (customData.containsKey("ad_show_time")) {
                Object mediationShowTimeSeconds = customData.get("ad_show_time");
                if (mediationShowTimeSeconds != null && mediationShowTimeSeconds instanceof Integer) {
                    bannerAd.setTotalShowTimeSeconds((int) mediationShowTimeSeconds);
                }
            }
        }

        return bannerAd;
    }

    public BannerAd(SolriNoProvider bannerAdProvider, String bannerAdSource, boolean isRecentlyFetched) {
        this.provider = bannerAdProvider;
        this.bannerAdSource = bannerAdSource;
        this.isRecentlyFetched = isRecentlyFetched;
    }

    private Double mediationEventValue2;
    @Override
    public Double getEventValue() {
        if (mediationEventValue2 != null)
            return mediationEventValue2;
        return provider.eventValue();
    }

    private String mediationName2;
    /**
     * Returns the name given to setMediationName in this class, else the provider's own name.
     */
    public String getProviderName() {
        if (mediationName2 != null)
            return mediationName2;
        return provider.name();
    }

    @Override
    public void setMediationName(String mediationName) {
        mediationName2 = mediationName;
    }
    
    @Override
    public void setMediationEventValue(Double mediationEventValue) {
        mediationEventValue2 = mediationEventValue;
    }
}
