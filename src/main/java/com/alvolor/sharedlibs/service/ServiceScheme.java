/*
 * Lists the two URI schemes; toString gives each one's lowercase scheme text.
 */
package com.alvolor.sharedlibs.service;

public enum ServiceScheme {
    HTTP("http"),
    HTTPS("https");

    ServiceScheme(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    private final String value;
}
