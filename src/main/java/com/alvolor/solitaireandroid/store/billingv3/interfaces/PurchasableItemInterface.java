/*
 * Read-only accessors that describe a store item, with its kind given as a PurchasableItemType and
 * its price as a double.
 */
package com.alvolor.solitaireandroid.store.billingv3.interfaces;

import com.alvolor.solitaireandroid.store.billingv3.enums.PurchasableItemType;

public interface PurchasableItemInterface
{
    String getProductId();

    String getLocalizationID();

    String getName();

    PurchasableItemType getPurchasableType();

    boolean isEnabled();

    double getPrice();
}
