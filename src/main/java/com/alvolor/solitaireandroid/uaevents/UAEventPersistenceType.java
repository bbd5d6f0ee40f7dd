/*
 * Maps the config's integer persistence codes 0, 1 and 2 to the source that UA event counters are
 * read from.
 */
package com.alvolor.solitaireandroid.uaevents;

public enum UAEventPersistenceType {
    NONE(0),
    LOCAL(1),
    CLOUD(2);

    private int value;

    UAEventPersistenceType(int value) {
        this.value = value;
    }

    /**
     * Any value other than 1 or 2 falls back to NONE.
     */
    public static UAEventPersistenceType getUAEventPersistenceType(int value) {
        switch (value) {
            case 0:
            default:
                return NONE;

            case 1:
                return LOCAL;

            case 2:
                return CLOUD;
        }
    }

    public int getValue() {
        return value;
    }
}
