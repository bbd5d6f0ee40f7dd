/*
 * Checks an in-app purchase with a remote server. verify builds a parameter map from the values
 * stored by the constructor and from the purchase, adds a hash made with the private key, and
 * posts it to link through KaHttpLoopJRequestLimiter. The response handler parses the JSON reply
 * and reports onVerificationSuccess with a PurchaseData, or onVerificationFailed with a
 * KaServerError.
 */
package com.alvolor.solitaireandroid.store.billingv3;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.kahttploopjrequestlimiter.KaHttpLoopJRequestLimiter;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.Verifier;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.VerifyListener;
import com.kore.ServerUtils.ServerUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class InAppServerVerification implements Verifier
{
    /**
     * These four values are set once by the constructor and sent unchanged with every request.
     */
    protected String mAppName;
    protected String mPackageName;
    protected String mBilingKey;
    protected String mPrivateKey;

    public static final String link = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
            "NjI5ODM3NTEyRUY1NkFBQ0MxQTlEREIyNTVENzJCNUE1MEE3QUEwNTkzNzNBMDdDOTdGQzAzOTQx\n" +
            "OUExQjBEOUUwMUEzM0ZGODI0RkFBMDgwOUJFQ0YxOTZENUQ4QjQ1OTNDMkFCOA==\n";

    public InAppServerVerification(String appName, String packageName, String billingKey, String privateKey)
    {
        mAppName = appName;
        mPackageName = packageName;
        mBilingKey = billingKey;
        mPrivateKey = privateKey;
    }

    private void sendVerificationRequest(String appName, String packageName, String billingKey, String privateKey, final Purchase purchase, String type, final VerifyListener listener)
    {
        HashMap<String,Object> params = new HashMap();
        params.put("appName",appName);
        params.put("packageName",packageName);
        params.put("publicKey","solitaireandroid");
        // Only the first product of the purchase is sent.
        params.put("productId", purchase.getProducts().get(0));
        params.put("token", purchase.getPurchaseToken());
        params.put("signedData", billingKey);
        params.put("signature", purchase.getSignature());
        // The hash covers every entry added above, so it must stay the last put; a key added after
        // it would be sent but left out of the hash.
        params.put("hash", ServerUtils.generateHashWithPrivateKey(params,privateKey));


        KaHttpLoopJRequestLimiter.getInstance().post(link, true, params, new KaHttpRequestLoopJ.KaHttpRequestByteResponseHandler() {
            @Override
            public void onHttpRequestComplete(boolean success, int statusCode, byte[] responseBytes, Object requestTag)
            {
                try{
                    // A missing body fails with code 0 whatever the HTTP status code was.
                    if(responseBytes == null)
                    {
                        Log.e("ServerVerification", statusCode + " response null");
                        listener.onVerificationFailed(purchase, new KaServerError(0, "no server response"));
                        return;
                    }
                    String responseString = new String(responseBytes, "UTF-8");
                    JSONObject responseJson = new JSONObject(responseString);

                    JSONObject errorJSON = null;
                    if(responseJson.has("error"))
                    {
                        errorJSON = responseJson.getJSONObject("error");

                    }
                    PurchaseData purchaseData = null;
                    // Parsed in its own try so that a missing or malformed result only leaves
                    // purchaseData null, and the error check below still runs.
                    try {
                        JSONObject reultJson =  responseJson.getJSONObject("result");
                        purchaseData = new PurchaseData(reultJson);
                    } catch (Exception e) {
                        Log.e("IAPVerify", e.getMessage(), e);
                    }

                    //onVerificationFailed
                    if (errorJSON != null)
                    {
                        // An error object takes priority, even when a result was also parsed.
                        KaServerError error = new KaServerError(errorJSON);
                        listener.onVerificationFailed(purchase, error);
                    }
                    else if (purchaseData == null)
                    {
                        // Neither an error nor a readable result: reported as an invalid response
                        // with code 0.
                        Log.e("ServerVerification", statusCode + " invalid result");
                        listener.onVerificationFailed(purchase, new KaServerError(0, "invalid server response"));
                    }
                    else
                    {
                        listener.onVerificationSuccess(purchase, purchaseData);
                    }

                }catch(Exception e)
                {
                    // Decoding and JSON parse errors end here with only a log entry.
                    Log.e("ServerVerification", "error post", e);
                }
            }

        });
    }


    @Override
    public void verify(final Purchase purchase, final VerifyListener listener)
    {
        // Always verifies with the constructor's values and the in-app product type.
        sendVerificationRequest(mAppName, mPackageName, mBilingKey, mPrivateKey, purchase, BillingClient.ProductType.INAPP, listener);
    }
}
