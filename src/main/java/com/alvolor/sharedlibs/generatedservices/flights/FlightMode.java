/*
 * Selects which flight the flights request asks for; toString gives the lowercase text sent to the
 * server.
 */
package com.alvolor.sharedlibs.generatedservices.flights;

public enum FlightMode {
    TEST("test"),
    LIVE("live"),
    ASSIGN("assign");

    private final String wireName;

    FlightMode(String wireName) {
        this.wireName = wireName;
    }

    @Override
    public String toString() {
        return wireName;
    }
}
