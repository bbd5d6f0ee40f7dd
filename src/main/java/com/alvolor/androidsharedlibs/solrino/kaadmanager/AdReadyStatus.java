/*
 * Holds an ad's readiness state and its no-fill cause, which start as NOT_MET and the lowercase
 * "none". Both fields are plain mutable values set by callers.
 */
package com.alvolor.androidsharedlibs.solrino.kaadmanager;

public class AdReadyStatus {
    private KaMetricConstants.AdReady adReady;
    private String adNoFillCause;

    public AdReadyStatus() {
        adReady = KaMetricConstants.AdReady.NOT_MET;
        adNoFillCause = KaMetricConstants.AdNoFillCause.NONE.toString();
    }

    public String getAdNoFillCause() {
        return adNoFillCause;
    }

    public KaMetricConstants.AdReady getAdReady() {
        return adReady;
    }

    public void setAdNoFillCause(String cause) {
        adNoFillCause = cause;
    }

    public void setAdReady(KaMetricConstants.AdReady needHandling) {
        adReady = needHandling;
    }
}
