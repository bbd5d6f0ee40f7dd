/*
 * Reads one purchase record from JSON into public fields. The order, package, state, token,
 * product and time keys are required, and getString, getInt or getLong throw JSONException if any
 * is missing. Signature and signed_data are optional and stay null when absent.
 */
package com.alvolor.sharedlibs.billing;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResult {
  public PurchaseState state = PurchaseState.UNKNOWN;
  public long purchaseTime;
  public String sku;
  public String orderId;
  public String packageName;
  public String signature;
  public String token;
  public String signedData;

  private String rawJsonText;
  private JSONObject rawJson;

  public PurchaseResult(JSONObject rawJson) throws JSONException {
    orderId = rawJson.getString("orderId");

    packageName = rawJson.getString("packageName");
    // fromInt maps the numeric purchase state to the enum.
    state = PurchaseState.fromInt(rawJson.getInt("purchaseState"));
    token = rawJson.getString("purchaseToken");
    sku = rawJson.getString("productId");
    purchaseTime = rawJson.getLong("purchaseTime");

    if (rawJson.has("signature")) {
      signature = rawJson.getString("signature");
    }

    if (rawJson.has("signed_data")) {
      signedData = rawJson.getString("signed_data");
    }

    this.rawJson = rawJson;
    // The text is taken once here, so toString does not show later edits to the JSONObject.
    rawJsonText = rawJson.toString();
  }

  @Nullable
  public JSONObject getJSONObject() {
    return rawJson;
  }

  @Override
  public String toString() {
    return rawJsonText;
  }
}
