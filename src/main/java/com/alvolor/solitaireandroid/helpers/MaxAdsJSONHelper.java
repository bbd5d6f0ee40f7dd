/*
 * Flattens a MAX ad's network, revenue, placement and format details into a JSONObject under fixed
 * snake_case keys.
 */
package com.alvolor.solitaireandroid.helpers;

import com.applovin.mediation.MaxAd;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxAdsJSONHelper {
    public static JSONObject convertToJSON(MaxAd maxAd) {
        JSONObject object = new JSONObject();
        try {
            object.put("network_name", maxAd.getNetworkName());
            // Revenue is stored as its String.valueOf text, e.g. 0.0012 becomes "0.0012", while
            // the currency is always the fixed "USD".
            object.put("revenue", String.valueOf(maxAd.getRevenue()));
            object.put("ad_revenue_currency", "USD");
            object.put("creative_id", maxAd.getCreativeId());
            object.put("ad_unit_id", maxAd.getAdUnitId());
            object.put("placement", maxAd.getPlacement());
            object.put("network_placement", maxAd.getNetworkPlacement());
            object.put("format", maxAd.getFormat().getLabel());
            object.put("revenue_precision", maxAd.getRevenuePrecision());

        } catch (JSONException e) {
            // A JSONException becomes an unchecked RuntimeException, so callers need no catch but
            // a failure still propagates.
            throw new RuntimeException(e);
        }

        return object;
    }
}
