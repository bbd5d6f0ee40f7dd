/*
 * Static wrapper over one SharedPreferences file and one shared editor. init must run before any
 * other call, since getters read PREFERENCES and writes go through editor. The put methods, remove
 * and clear only stage changes in the editor, and synchronize applies them. putBundle is the
 * exception: it stores a Bundle as a JSON string and applies at once. getBundle rebuilds a Bundle
 * from that string.
 */
package com.alvolor.sharedlibs.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.Log;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserDefaults
{
    public static final String KEY_CMP_CONSENT_DATE = "cmpConsentDate";
    public static final String KEY_IS_FIRST_TIME_PLAY = "firstTimePlay";
    public static final String LAST_SHARED_SCREENSHOT_LOCATION = "lastSharedScreenshotLocation";
    /**
     * Same literal key that Udid uses for its cached id.
     */
    public static final String USER_UDID = "userUdid";
    public static SharedPreferences PREFERENCES;
    /**
     * Shared by all writers, so changes staged by separate put calls are applied together by the
     * next synchronize or putBundle.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Set by every init call, including a repeated one; read through getHasInit.
     */
    private static boolean initialized;

    public static void clear()
    {
        // Stages the removal of every key; nothing is erased until the editor is applied.
        editor.clear();
    }

    public static boolean contains(String key)
    {
        return PREFERENCES.contains(key);
    }

    public static boolean getBoolean(@NonNull String key)
    {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(@NonNull String key, boolean defaultValue)
    {
        return PREFERENCES.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, @NonNull String key)
    {
        // The context argument is unused; this behaves like getBoolean(key).
        return PREFERENCES.getBoolean(key, false);
    }

    public static Bundle getBundle(String key)
    {
        // A missing key yields "", which fails to parse, so the method returns null. Numbers and
        // booleans come back typed: {"level":3} gives the int "level" = 3.
        String s = PREFERENCES.getString(key, "");

        JSONObject jsonObject;
        Bundle bundle = new Bundle();

        try
        {
            jsonObject = new JSONObject(s);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext())
            {
                String iterKey = iter.next();

                Object value = jsonObject.get(iterKey);
                // org.json parses an integer literal as Integer when it fits in an int, else as
                // Long. So a long 5 saved through putBundle comes back as the int 5.
                if (value instanceof Integer) bundle.putInt(iterKey, (Integer) value);
                else if (value instanceof Long) bundle.putLong(iterKey, (Long) value);
                else if (value instanceof Double) bundle.putDouble(iterKey, (Double) value);
                else if (value instanceof Boolean) bundle.putBoolean(iterKey, (Boolean) value);
                else bundle.putString(iterKey, jsonObject.getString(iterKey));
            }

            return bundle;
        } catch (JSONException e)
        {
            Log.e("UserDefaults", "getMap " + e.getMessage());
        }

        return null;
    }

    public static float getFloat(@NonNull String key)
    {
        return getFloat(key, 0);
    }

    public static float getFloat(@NonNull String key, float defaultValue)
    {
        return PREFERENCES.getFloat(key, defaultValue);
    }

    public static boolean getHasInit()
    {
        return initialized;
    }

    public static int getInt(@NonNull String key)
    {
        return getInt(key, 0);
    }

    public static int getInt(@NonNull String key, int defaultValue)
    {
        return PREFERENCES.getInt(key, defaultValue);
    }

    public static long getLong(@NonNull String key)
    {
        return getLong(key, 0);
    }

    public static long getLong(@NonNull String key, long defaultValue)
    {
        return PREFERENCES.getLong(key, defaultValue);
    }

    public static long getLong(Context context, String key)
    {
        return PREFERENCES.getLong(key, 0);
    }

    @Nullable
    public static String getString(@NonNull String key)
    {
        // Returns null for a missing key.
        return getString(key, null);
    }

    public static String getString(@NonNull String key, String defaultValue)
    {
        return PREFERENCES.getString(key, defaultValue);
    }

    @Nullable
    public static Set<String> getStringSet(@NonNull String key)
    {
        return PREFERENCES.getStringSet(key, null);
    }

    public static void init(@NonNull Context context)
    {
        init(context, "com.alvolor.userdefaults");
    }

    public static void init(@NonNull Context context, @NonNull String preferencesName)
    {
        initialized = true;

        // The first file opened wins: a later init with a different preferencesName keeps the
        // existing preferences.
        if (PREFERENCES != null && editor != null)
        {
            return;
        }

        PREFERENCES = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = PREFERENCES.edit();
    }

    public static void putBoolean(@NonNull String key, boolean value)
    {
        editor.putBoolean(key, value);
    }

    public static void putBundle(@NonNull String key, Bundle bundle)
    {
        JSONObject obj = new JSONObject();

        try
        {
            Set<String> keys = bundle.keySet();
            for (String k : keys)
            {
                // A non-finite double makes put throw JSONException. The method then returns
                // without writing anything.
                obj.put(k, bundle.get(k));
            }
        } catch (JSONException e)
        {
            Log.e("UserDefaults", "putMap " + e.getMessage());
            return;
        }
        editor.putString(key, obj.toString());
        // Applying here also persists any changes still staged by the other put methods.
        editor.apply();
    }

    public static void putFloat(@NonNull String key, float value)
    {
        editor.putFloat(key, value);
    }

    public static void putInt(@NonNull String key, int value)
    {
        editor.putInt(key, value);
    }

    public static void putLong(@NonNull String key, long value)
    {
        editor.putLong(key, value);
    }

    public static void putString(@NonNull String key, @NonNull String value)
    {
        editor.putString(key, value);
    }

    public static void putStringSet(@NonNull String key, @NonNull Set<String> values)
    {
        editor.putStringSet(key, values);
    }

    public static void remove(@NonNull String key)
    {
        editor.remove(key);
    }

    public static void synchronize()
    {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

}
