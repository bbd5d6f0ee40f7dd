/*
 * Callbacks for a consume attempt on a Purchase: either success, or failure with the response
 * code.
 */
package com.alvolor.solitaireandroid.store.billingv3.interfaces;

import com.android.billingclient.api.Purchase;

public interface ConsumeListener
{
    void onPurchaseConsumed(Purchase purchase);
    void onPurchaseConsumeFailed(Purchase purchase, int errorResponseCode);
}
