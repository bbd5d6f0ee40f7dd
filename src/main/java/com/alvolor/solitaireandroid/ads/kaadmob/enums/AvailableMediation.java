package com.alvolor.solitaireandroid.ads.kaadmob.enums;

/*
    This enum class can be used to define what are the available mediations currently integrated in the app.
 */
public enum AvailableMediation {

    /**
     * The flight value identifies a mediation by number. UNKNOWN uses -1, so it never equals ADMOB
     * or MAX.
     */
    ADMOB("admob", 0),
    MAX("max", 1),
    UNKNOWN("unknown", -1);

    private final String name;
    private int flightValue;

    AvailableMediation(String name, int flightValue) {
        this.name = name;
        this.flightValue = flightValue;
    }

    public int getFlightValue() {
        return flightValue;
    }

    public String getName() {
        return name;
    }
}
