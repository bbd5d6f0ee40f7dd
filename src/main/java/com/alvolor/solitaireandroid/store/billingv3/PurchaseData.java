/*
 * Holds the fields of the verification server's result object. The constructor fills them through
 * updateData, whose JSONObject getters throw if any of the six keys is missing or cannot be
 * converted, so the constructor either returns a filled object or throws.
 */
package com.alvolor.solitaireandroid.store.billingv3;

import org.json.JSONObject;

public class PurchaseData
{
    public int consumptionState;
    public String developerPayload;
    public String kind;
    public boolean purchaseState;
    public long purchaseTimestamp;
    /**
     * Keeps 0 only until updateData runs, and the constructor always runs it.
     */
    public int purchaseType = 0;

    public boolean ignoreItemNotOwned;

    public PurchaseData(JSONObject jsonObject) throws Exception
    {
        updateData(jsonObject);
    }

    public void updateData(JSONObject jsonObject) throws Exception
    {
        consumptionState = jsonObject.getInt("consumptionState");
        developerPayload = jsonObject.getString("developerPayload");
        kind = jsonObject.getString("kind");
        purchaseState = jsonObject.getBoolean("purchaseState");
        purchaseTimestamp = jsonObject.getInt("purchaseTimestamp");
        purchaseType = jsonObject.getInt("purchaseType");
    }
}
