package com.alvolor.sharedlibs.networking;

import androidx.annotation.Nullable;

/**
 * Called on the main thread when a request ends: onSuccess for a 2xx answer, onFailure for any
 * other answer (response given) or when no answer came (response null).
 */
public interface HttpResponseHandler {
    void onSuccess(HttpResponse response);

    void onFailure(@Nullable HttpResponse response, Throwable error);
}
