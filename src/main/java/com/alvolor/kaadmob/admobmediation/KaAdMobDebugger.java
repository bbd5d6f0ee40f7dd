/*
 * Forwards debug messages to one process-wide listener held in a static field. Until
 * setDebuggerListener receives a non-null listener, both debugLog overloads drop every message.
 * Passing null again turns forwarding off. KaAdMobManager's static banner-size code logs through
 * here, because it has no instance listener to use.
 */
package com.alvolor.kaadmob.admobmediation;

import com.alvolor.androidsharedlibs.solrino.DebugLogType;

public class KaAdMobDebugger {

    private static DebuggerListener debuggerListener = null;

    public static void debugLog(DebugLogType debugLogType, String tag, String message) {
        if (debuggerListener != null) {
            debuggerListener.debugLog(debugLogType, tag, message);
        }
    }

    public static void debugLog(String tag, String message, Exception e) {
        if (debuggerListener != null) {
            debuggerListener.debugLog(tag, message, e);
        }
    }

    public interface DebuggerListener {
        void debugLog(DebugLogType debugLogType, String tag, String message);
        void debugLog(String tag, String message, Exception e);
    }

    public static void setDebuggerListener(DebuggerListener debuggerListener) {
        KaAdMobDebugger.debuggerListener = debuggerListener;
    }
}
