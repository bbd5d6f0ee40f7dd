/*
 * Callbacks through which billing events arrive: setup finishing, purchase updates whose list may
 * be null, errors by code and disconnection. The listener also tells the caller whether a SKU is
 * consumable.
 */
package com.alvolor.solitaireandroid.store.billingv3.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingClientListener
{
    void onInitializationFinished();

    void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases);

    void onPurchaseError(int errorCode);

    void onBillingServiceDisconnected();

    boolean isSkuConsumable(String sku);
}
