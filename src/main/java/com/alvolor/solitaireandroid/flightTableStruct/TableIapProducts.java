/*
 * Holds ten string keys for product rows and nothing else; ID names pk_id rather than productID,
 * and UALogging starts with capitals, so match each string exactly.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableIapProducts {
    //What is the key for ID column
    public static final String ID = "pk_id";
    public static final String PRODUCT_ID = "productID";
    public static final String EVENT_VALUE = "eventValue";
    public static final String NAME = "name";
    public static final String PRICE = "price";
    public static final String ORIGINAL_PRICE = "originalPrice";
    public static final String ORDER = "order";
    public static final String ENABLED = "enabled";
    public static final String TYPE = "type";
    public static final String UA_LOGGING = "UALogging";
}
