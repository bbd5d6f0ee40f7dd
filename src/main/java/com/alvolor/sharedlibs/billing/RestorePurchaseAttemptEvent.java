package com.alvolor.sharedlibs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.event.Event;

/**
 * Represents an event when a restore of the purchases has been attempted.
 *
 */

public class RestorePurchaseAttemptEvent extends Event<Object, ExtraDetails> {

    /**
     * True when the restore found the remove-ads purchase.
     */
    private final boolean hasRemoveAds;

    public RestorePurchaseAttemptEvent(@Nullable Object caller,
                                       boolean hasRemoveAds,
                                       @Nullable ExtraDetails extraDetails) {
        super(caller, extraDetails);

        this.hasRemoveAds = hasRemoveAds;
    }

    @NonNull
    @Override
    public int getId() {
        return R.string.event_restore_purchase_attempt;
    }

    public boolean hasRemoveAds() {
        return hasRemoveAds;
    }
}
