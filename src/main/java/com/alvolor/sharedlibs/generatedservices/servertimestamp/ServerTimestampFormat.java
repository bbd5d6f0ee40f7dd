package com.alvolor.sharedlibs.generatedservices.servertimestamp;

/**
 * Format the server is asked to answer in; toString() is the text sent as "format".
 */
public enum ServerTimestampFormat {
    UNIX("unix");

    ServerTimestampFormat(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    private final String value;
}
