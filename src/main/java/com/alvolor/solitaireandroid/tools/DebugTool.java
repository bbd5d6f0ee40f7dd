package com.alvolor.solitaireandroid.tools;

import com.alvolor.sharedlibs.utils.Log;

/**
 * Debug helpers: soft assertions that only log, and stack traces as text.
 */
public final class DebugTool {
    private static final String TAG = "DebugTool";

    private DebugTool() {
    }

    /**
     * Logs the message and the current call stack. Never throws, so release builds carry on.
     */
    public static void assertion(String message) {
        Log.e(TAG, "Assertion failed: " + message + "\n" + getCurrentCallStackString());
    }

    /**
     * Same as assertion(message), only when condition is false.
     */
    public static void assertion(boolean condition, String message) {
        if (!condition) {
            assertion(message);
        }
    }

    /**
     * One "at ..." line per frame.
     */
    public static String getCallStackString(StackTraceElement[] stackTrace) {
        StringBuilder builder = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                builder.append("\tat ").append(element.toString()).append('\n');
            }
        }
        return builder.toString();
    }

    public static String getCurrentCallStackString() {
        return getCallStackString(Thread.currentThread().getStackTrace());
    }

    /**
     * The exception, its stack and its causes, as Throwable.printStackTrace would print them.
     */
    public static String getExceptionString(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        Throwable current = throwable;
        while (current != null) {
            if (current != throwable) {
                builder.append("Caused by: ");
            }
            builder.append(current.toString()).append('\n');
            builder.append(getCallStackString(current.getStackTrace()));
            current = current.getCause() == current ? null : current.getCause();
        }
        return builder.toString();
    }
}
