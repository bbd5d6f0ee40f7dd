package com.alvolor.sharedlibs.service;

/**
 * Receives the outcome of Service.execute() / executeOnBackground(): the parsed result, or the
 * transport, server or parse error.
 */
public interface ServiceQueryResultHandler<T> {
    void onComplete(QueryResult<T> result);

    void onError(Throwable error);
}
