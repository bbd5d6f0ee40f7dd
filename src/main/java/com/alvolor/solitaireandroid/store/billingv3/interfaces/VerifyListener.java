/*
 * Receives the verification outcome for a Purchase: either success with PurchaseData that may be
 * null, or failure with a KaServerError.
 */
package com.alvolor.solitaireandroid.store.billingv3.interfaces;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.solitaireandroid.store.billingv3.PurchaseData;

public interface VerifyListener
{
    void onVerificationSuccess(Purchase purchase, @Nullable PurchaseData data);
    void onVerificationFailed(Purchase purchase, KaServerError error);
}
