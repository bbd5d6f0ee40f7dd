package com.alvolor.sharedlibs.service;

import androidx.annotation.Nullable;

/**
 * Holds what a service parsed out of the server's answer.
 */
public class QueryResult<T> {
    @Nullable public T resultObject = null;
}
