/*
 * Static hook that takes a parse listener and a request for the sent event.
 */
package com.alvolor.androidsharedlibs.karequest;

public abstract class ParseListenerNotifier {
    // Does nothing.
    public static void notifyParseRequestSent(KaRequest.ParseListener listener, KaRequest request) {
    }
}
