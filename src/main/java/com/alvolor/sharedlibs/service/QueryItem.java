package com.alvolor.sharedlibs.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One name/value parameter of a service query. The value may be null; a null value is not sent.
 */
public class QueryItem {

    public QueryItem(@NonNull String name, @Nullable String value) {
        this.name = name;
        this.value = value;
    }

    @NonNull public final String name;
    @Nullable public final String value;
}
