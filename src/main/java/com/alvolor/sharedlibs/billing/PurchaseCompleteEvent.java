package com.alvolor.sharedlibs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.event.Event;

/**
 * Represents an event when the purchase has completed.
 *
 */

public class PurchaseCompleteEvent extends Event<Object, String> {

    /**
     * Fixed at construction and passed through unchanged to isAlreadyOwned.
     */
    private boolean alreadyOwned;

    public PurchaseCompleteEvent(@Nullable Object caller,
                                 @Nullable String itemSku,
                                 boolean alreadyOwned) {
        // The SKU is the event payload and may be null.
        super(caller, itemSku);

        this.alreadyOwned = alreadyOwned;
    }

    /**
     * Returns the event id as an integer value.
     *
     * @return the event id.
     */
    @NonNull
    @Override
    public int getId() {
        // The id is a string resource ID shared by every instance, so listeners can match
        // completion events on it.
        return R.string.event_purchase_complete;
    }

    /**
     * Returns if the user owns the item.
     *
     * @return true if the user already owns the item otherwise false.
     */
    public boolean isAlreadyOwned() {
        return alreadyOwned;
    }
}
