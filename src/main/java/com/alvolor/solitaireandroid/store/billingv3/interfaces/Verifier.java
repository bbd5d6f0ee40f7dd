/*
 * Checks one Purchase and reports the outcome to the given VerifyListener.
 */
package com.alvolor.solitaireandroid.store.billingv3.interfaces;

import com.android.billingclient.api.Purchase;

public interface Verifier
{
    void verify(Purchase purchase, VerifyListener listener);
}
