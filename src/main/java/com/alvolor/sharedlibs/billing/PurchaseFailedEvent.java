/*
 * Event that carries a purchase error together with the SKU that failed.
 */
package com.alvolor.sharedlibs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.event.Event;

/**
 * Represents an event when the purchase has failed.
 *
 */

public class PurchaseFailedEvent extends Event<Object, Exception> {

    /**
     * Held apart from the error, so listeners can tell which item failed.
     */
    private String sku;

    public PurchaseFailedEvent(@Nullable Object caller, @Nullable Exception error, String sku) {
        super(caller, error);

        this.sku = sku;
    }

    @NonNull
    @Override
    public int getId() {
        // The id is a string resource identifier.
        return R.string.event_purchase_failed;
    }

    public String getSku() {
        return sku;
    }
}
