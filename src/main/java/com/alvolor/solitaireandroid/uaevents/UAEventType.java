package com.alvolor.solitaireandroid.uaevents;

public enum UAEventType {
    NONE(0),
    RV(1),
    IAP_SUCCESS(2),
    ALL_IAP_SUCCESS(3);

    private int value;

    UAEventType(int value) {
        this.value = value;
    }

    /**
     * Maps the UAEvents.type column. Any unknown value falls back to NONE, which nothing fires.
     */
    public static UAEventType getUAEventType(int value) {
        switch (value) {
            case 1:
                return RV;

            case 2:
                return IAP_SUCCESS;

            case 3:
                return ALL_IAP_SUCCESS;

            default:
                return NONE;
        }
    }

    public int getValue() {
        return value;
    }
}
