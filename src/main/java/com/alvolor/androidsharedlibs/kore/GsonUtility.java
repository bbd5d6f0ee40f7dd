package com.alvolor.androidsharedlibs.kore;

import com.google.gson.Gson;

/**
 * JSON conversion through Gson.
 */
public final class GsonUtility {

    private static final Gson gson = new Gson();

    private GsonUtility() {
    }

    /**
     * The object's fields as JSON text ("null" for null).
     */
    public static String convertToJSONString(Object object) {
        return gson.toJson(object);
    }
}
