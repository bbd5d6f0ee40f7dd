/*
 * Callbacks for an acknowledge attempt on a Purchase: either completion with a wasAcknowledged
 * flag, or failure with a message.
 */
package com.alvolor.solitaireandroid.store.billingv3.interfaces;

import com.android.billingclient.api.Purchase;

public interface AcknowledgeListener
{
    void onPurchaseAcknowledged(Purchase purchase, boolean wasAcknowledged);
    void onPurchaseAcknowledgeFailed(Purchase purchase, String message);
}
