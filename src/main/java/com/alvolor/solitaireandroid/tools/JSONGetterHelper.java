/*
 * Wraps org.json lookups so that callers get a fallback instead of a JSONException. Each typed
 * getter returns the caller's default when the object is null, or when org.json rejects the key
 * because it is missing or its value can't be converted to the requested type. getJSONArray has no
 * default parameter and falls back to a new empty JSONArray.
 */
package com.alvolor.solitaireandroid.tools;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGetterHelper
{
    public static boolean getBoolean(@Nullable JSONObject jsonObject, String key, boolean defaultValue)
    {
        try
        {
            if (jsonObject == null)
            {
                return defaultValue;
            }
            return jsonObject.getBoolean(key);
        }
        catch (JSONException e)
        {
            // This catch covers both an absent key and a value of the wrong type, so the caller
            // can't tell which case produced the default.
            return defaultValue;
        }
    }

    public static double getDouble(@Nullable JSONObject jsonObject, String key, double defaultValue)
    {
        try
        {
            if (jsonObject == null)
            {
                return defaultValue;
            }
            return jsonObject.getDouble(key);
        }
        catch (JSONException e)
        {
            return defaultValue;
        }
    }

    public static int getInt(@Nullable JSONObject jsonObject, String key, int defaultValue)
    {
        try
        {
            if (jsonObject == null)
            {
                return defaultValue;
            }
            return jsonObject.getInt(key);
        }
        catch (JSONException e)
        {
            return defaultValue;
        }
    }

    /**
     * The fallback array is new and is not stored in jsonObject, so appending to it leaves the
     * JSON unchanged.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String key)
    {
        try
        {
            return jsonObject.getJSONArray(key);
        }
        catch (JSONException e)
        {
            return new JSONArray();
        }
    }

    public static long getLong(@Nullable JSONObject jsonObject, String key, long defaultValue)
    {
        try
        {
            if (jsonObject == null)
            {
                return defaultValue;
            }
            return jsonObject.getLong(key);
        }
        catch (JSONException e)
        {
            return defaultValue;
        }
    }

    /**
     * Whatever defaultValue is passed, including null, is returned unchanged on both fallback
     * paths.
     */
    public static String getString(@Nullable JSONObject jsonObject, String key, String defaultValue)
    {
        try
        {
            if (jsonObject == null)
            {
                return defaultValue;
            }
            return jsonObject.getString(key);
        }
        catch (JSONException e)
        {
            return defaultValue;
        }
    }
}
