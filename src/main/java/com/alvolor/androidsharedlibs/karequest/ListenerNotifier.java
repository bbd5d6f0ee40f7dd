/*
 * Static hook that takes a listener and a request for the sent event.
 */
package com.alvolor.androidsharedlibs.karequest;

public abstract class ListenerNotifier {
    // Does nothing.
    public static void notifyRequestSent(KaRequest.Listener listener, KaRequest request) {
    }
}
