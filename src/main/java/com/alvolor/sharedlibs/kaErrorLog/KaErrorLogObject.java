package com.alvolor.sharedlibs.kaErrorLog;

/**
 * An object that can describe itself in an error log (KaErrorLog.logErrorWithObject).
 */
public interface KaErrorLogObject {
    String objectStringify();
}
