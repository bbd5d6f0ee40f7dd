package com.miterix;

/**
 * How the app wants Phoenix push messages delivered; reported as the push_status of every log.
 */
public enum PushDeliveryStyle {
    PUSH_DELIVERY_STYLE_DISABLED("disabled");

    private final String name;

    PushDeliveryStyle(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
