/*
 * Base record for a shown ad, where explicitly set mediation values take precedence over those the
 * provider reports, which in turn take precedence over fixed defaults.
 */
package com.alvolor.solitaireandroid.ads.kaadmob.adModels;

import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;

public class MediationAd {
    public SolriNoProvider provider;
    private String mediationName;
    private Double mediationEventValue;
    /**
     * -1 means no show time was set.
     */
    private int totalShowTimeSeconds = -1;

    public Double getEventValue() {
        if (mediationEventValue != null)
            return mediationEventValue;
        if (provider != null)
            return provider.eventValue();
        else
            return 0.0;
    }

    public String getMediationName() {
        // An empty name counts as unset, so the provider's name, or "" without a provider, is
        // returned.
        if (mediationName != null && !mediationName.equals(""))
            return mediationName;
        if (provider != null)
            return provider.name();
        else
            return "";
    }

    public int getTotalShowTimeSeconds() {
        return totalShowTimeSeconds;
    }

    public void setMediationEventValue(Double mediationEventValue) {
        this.mediationEventValue = mediationEventValue;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setTotalShowTimeSeconds(int totalShowTimeSeconds) {
        this.totalShowTimeSeconds = totalShowTimeSeconds;
    }
}
