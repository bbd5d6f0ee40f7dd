package com.alvolor.androidsharedlibs.solrino;

/**
 * The debug log type.
 */
public enum DebugLogType {
    /**
     * Declaration order fixes each constant's ordinal and values() order.
     */
    DEBUG,
    ERROR,
    INFO,
    VERBOSE,
}
