package com.alvolor.solitaireandroid;

/**
 * This class is generated during build.
 * Contains build specific configuration.
 *
 */

public final class BuildConfig {
    /**
     * This is true for the debug build and false in the distribution build.
     * Can be used to enable or disable debug specific logic.
     */
    public static final boolean DEBUG = false;
    /**
     * Contains the application id.
     */
    public static final String APPLICATION_ID = "com.alvolor.solitaireandroid";
    /**
     * Contains the type of the build. E.g. debug, release or store.
     */
    public static final String BUILD_TYPE = "release";
    /**
     * Contains the build artifact version name.
     */
    public static final String VERSION_NAME = "1.02.07.47";
    /**
     * Contains the build artifact version code (integer representation).
     */
    public static final int VERSION_CODE = 1020747021;
}
