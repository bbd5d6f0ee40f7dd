/*
 * An analytics event that adds purchase, virtual-currency and ad fields to KaEvent, tagged with a
 * DeltaDNAEventType that defaults to DELTA_DNA_EVENT_TYPE_REGULAR. Callers set the public fields
 * directly. The ad string fields start as empty strings, while productId, productDisplayName,
 * virtualCurrencyName and adPlacementId start as null and the numeric fields start at zero.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import com.alvolor.sharedlibs.billing.PurchaseResult;

public class KaEventWithDeltaDNA extends KaEvent {

    public PurchaseResult purchaseResult;
    public String productId;
    public String productDisplayName;
    public double productPrice;
    public String virtualCurrencyName;
    public int virtualCurrencyAmount;
    public String adPlacementId;
    public String adProviderName = "";
    public String adProviderVersion = "";
    public String adStatus = "";
    public String adType = "";
    public String adPointShown = "";
    public String adNetworkName = "";
    public boolean wasAdClicked;
    public int adCPM;

    private DeltaDNAEventType deltaDNAEventType = DeltaDNAEventType.DELTA_DNA_EVENT_TYPE_REGULAR;

    public KaEventWithDeltaDNA()
    {
    }

    public DeltaDNAEventType getDeltaDNAEventType() {
        return deltaDNAEventType;
    }

    public void setDeltaDNAEventType(DeltaDNAEventType deltaDNAEventType) {
        this.deltaDNAEventType = deltaDNAEventType;
    }

    public enum DeltaDNAEventType {
        DELTA_DNA_EVENT_TYPE_REGULAR,
        DELTA_DNA_EVENT_TYPE_TRANSACTION,
        DELTA_DNA_EVENT_TYPE_ADS,
        DELTA_DNA_EVENT_TYPE_PROGRESSIVE
    }
}
