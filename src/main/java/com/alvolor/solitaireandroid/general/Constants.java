package com.alvolor.solitaireandroid.general;

/**
 * This class holds constant values that are used throughout the application.
 */
public class Constants {

    /**
     * Compile-time constant, so classes that use it hold a copy and must be recompiled if it
     * changes.
     */
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

}
