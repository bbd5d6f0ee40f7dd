/*
 * Immutable holder that bundles an AdMob ad with its paid value, JSON description and response
 * info as RevenueData. Its toString gives a multi-line summary of these values.
 */
package com.alvolor.kaadmob.admobmediation;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.alvolor.androidsharedlibs.solrino.RevenueData;
import com.alvolor.androidsharedlibs.kore.helper.JSONGetterHelper;

import org.json.JSONObject;

public class AdMobRevenueData implements RevenueData {

    private final Object adObject;
    private final AdValue adValue;
    private final JSONObject adJson;
    private final ResponseInfo adResponse;

    public AdMobRevenueData(Object adObject, AdValue adValue, JSONObject adJson, ResponseInfo adResponse) {
        this.adObject = adObject;
        this.adValue = adValue;
        this.adJson = adJson;
        this.adResponse = adResponse;
    }

    public JSONObject getAdJson() {
        return adJson;
    }

    public Object getAdObject() {
        return adObject;
    }

    public ResponseInfo getAdResponse() {
        return adResponse;
    }

    public AdValue getAdValue() {
        return adValue;
    }

    @Override
    public String toString() {
        // Format and unit id come from adJson, with empty defaults. A missing AdValue or
        // ResponseInfo prints null. The network is derived from the mediation adapter class name
        // and is an empty string if that name is null.
        return "AdMobRevenueData {" +
                "\n  Ad Unit Format : " + JSONGetterHelper.getString(adJson, "ad_format", "") +
                "\n  Ad Unit ID     : " + JSONGetterHelper.getString(adJson, "ad_unit_id", "") +
                "\n  Precision Type : " + ((adValue != null) ? adValue.getPrecisionType() : "null") +
                "\n  Value (micros) : " + ((adValue != null) ? adValue.getValueMicros() : "null") +
                "\n  Currency Code  : " + ((adValue != null) ? adValue.getCurrencyCode() : "null") +
                "\n  Response Info  : " + ((adResponse != null) ? AdMobJsonHelper.getNetworkFromAdapter(adResponse.getMediationAdapterClassName()) : "null") +
                "\n}";
    }
}
