package com.alvolor.sharedlibs.networking;

import androidx.annotation.Nullable;

/**
 * What the server answered: the status code and the body bytes (null when there was no body).
 */
public class HttpResponse {

    public HttpResponse(@Nullable byte[] responseData, int statusCode) {
        this.responseData = responseData;
        this.statusCode = statusCode;
    }

    @Nullable public final byte[] responseData;
    public final int statusCode;
}
