package com.alvolor.sharedlibs.core;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;

import org.json.JSONObject;

/**
 * Base of the parsers of a server answer: getResponse() parses on the calling thread and throws the
 * server's error (see ServerErrorBuilder) or a parse error; the listener form reports the parsed
 * JSON through the listener.
 */
public abstract class ServerResponseParser<T> {

    protected final byte[] data;

    public ServerResponseParser(@NonNull byte[] data) {
        this.data = data;
    }

    public abstract T getResponse() throws Throwable;

    public abstract void getResponse(@NonNull CompletionListener<JSONObject> listener) throws Throwable;
}
