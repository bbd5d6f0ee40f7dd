/*
 * Reads a JSON field as an int or a string, returning the given default when the key is missing or
 * the value cannot be converted.
 */
package com.alvolor.androidsharedlibs.kadevicesegmentation;

import org.json.JSONException;
import org.json.JSONObject;

abstract class SegmentationJsonReader {
    static int getIntOrDefault(JSONObject json, String key, int defaultValue) {
        try {
            return json.getInt(key);
        } catch (JSONException ignored) {}

        return defaultValue;
    }

    static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        try {
            return json.getString(key);
        } catch (JSONException ignored) {}

        return defaultValue;
    }
}
