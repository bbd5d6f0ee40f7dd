package com.alvolor.kaadmob.admobmediation;

import java.util.Objects;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapEntryFactory {

    // Creates an immutable entry; neither key nor value may be null.
    public static Map.Entry createEntry(final Object key, final Object value) {
        // requireNonNull throws NullPointerException before any entry is built. On the returned
        // entry, setValue throws UnsupportedOperationException.
        return new AbstractMap.SimpleImmutableEntry<>(
                Objects.requireNonNull(key),
                Objects.requireNonNull(value)
        );
    }
}
