package com.alvolor.sharedlibs.cloudtest.Interface;

/**
 * Told whether a server error could be resolved (e.g. by logging in again): true means the caller
 * may retry.
 */
public interface ErrorHandler {
    void onResolveError(boolean resolved);
}
