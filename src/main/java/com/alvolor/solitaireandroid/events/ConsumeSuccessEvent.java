/*
 * Event whose second type argument is Product, built with an optional payload and the consumed
 * product. Both are passed straight to the Event constructor, and the string resource ID is its
 * identifier.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.store.Product;

public class ConsumeSuccessEvent extends Event<Object,Product> {

    public ConsumeSuccessEvent(@Nullable Object payload, Product innerPayload) {
        super(payload, innerPayload);
    }

    @Override
    @NonNull
    public int getId() {
        return R.string.event_consume_success;
    }
}
