package com.alvolor.androidsharedlibs.karequest;

/**
 * Sends a KaRequest and reports back through its onRequestSent / onRequestSuccess /
 * onRequestFail.
 */
public interface HttpRequester {
    void send(KaRequest request);
}
