/*
 * Picks a Verifier for each call: when fallback is false the purchase goes to the primary
 * verifier, when true to the fallback one, and the listener is passed through unchanged.
 */
package com.alvolor.solitaireandroid.store.billingv3;

import com.android.billingclient.api.Purchase;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.Verifier;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.VerifyListener;

public class InAppVerifierHandler
{
    private Verifier primaryVerifier;
    private Verifier fallbackVerifier;


    public InAppVerifierHandler(Verifier primaryVerifier, Verifier fallbackVerifier)
    {
        this.primaryVerifier = primaryVerifier;
        this.fallbackVerifier = fallbackVerifier;
    }

    public void verifyPurchase(final Purchase purchase, final boolean fallback, final VerifyListener listener)
    {
        if (!fallback)
            primaryVerifier.verify(purchase, listener);
        else
            fallbackVerifier.verify(purchase, listener);
    }
}
