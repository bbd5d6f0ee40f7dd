/*
 * Event raised with an optional sender and a required Product. The Product goes to the base class
 * as user info and is also kept in a field, so getProduct returns it from this class. getId
 * returns the iap_verification_failed resource id.
 */
package com.alvolor.solitaireandroid.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.store.Product;

public class IapVerificationFailedEvent extends Event<Object, Product> {

	private final Product product;

	public IapVerificationFailedEvent(@Nullable Object sender, @NonNull Product product) {
		super(sender, product);
		// The field is set from the same argument handed to super, so getProduct and the base user
		// info both refer to the passed Product.
		this.product = product;
	}

	@NonNull
	public Product getProduct() {
		return product;
	}

	@Override
	@NonNull
	public int getId() {
		return R.string.event_iap_verification_failed;
	}

}
