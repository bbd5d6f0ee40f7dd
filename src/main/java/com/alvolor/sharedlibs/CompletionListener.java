package com.alvolor.sharedlibs;

import androidx.annotation.Nullable;

/**
 * Result callback of an asynchronous job. onComplete may throw: callers catch it and report it
 * through onFail.
 */
public interface CompletionListener<T> {
    void onComplete(@Nullable T data) throws Throwable;

    void onFail(Throwable error, @Nullable T data);
}
