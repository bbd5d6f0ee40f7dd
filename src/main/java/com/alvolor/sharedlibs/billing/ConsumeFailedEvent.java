/*
 * Event that carries the exception from a failed consume.
 */
package com.alvolor.sharedlibs.billing;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.R;
import com.alvolor.sharedlibs.event.Event;

public class ConsumeFailedEvent extends Event<Object, Exception> {

    public ConsumeFailedEvent(@Nullable Object aCaller, @Nullable Exception aException) {
        super(aCaller, aException);
    }

    @Override
    public int getId() {
        // The id is the string resource identifier, not its text.
        return R.string.event_consume_failed;
    }
}
