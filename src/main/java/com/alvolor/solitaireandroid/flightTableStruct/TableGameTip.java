/*
 * Holds four string keys for tip entries, one of them an enable flag, and nothing else.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableGameTip {
    public static final String PK_ID = "pk_id";
    public static final String TITLE = "title";
    public static final String IMAGE_NAME = "imageName";
    public static final String ENABLE = "enable";
}
