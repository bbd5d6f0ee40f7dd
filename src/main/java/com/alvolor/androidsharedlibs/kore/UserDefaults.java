package com.alvolor.androidsharedlibs.kore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.androidsharedlibs.kore.error.exceptions.UserDefaultsInitException;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static class to manage an application's SharedPreferences.
 *
 *  To use UserDefaults, first call {@link #init(Context)} or  {@link #init(Context, String)} at the
 *  beginning of your application, usually in {@link android.app.Application#onCreate()} to
 *  initialize the utility class to be ready for use.
 */
public final class UserDefaults {
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    /**
     * Returns the SharedPreferences UserDefaults uses internally.
     *
     * UserDefaults must be initialized before this can be called.
     *
     * @see #init(Context)
     * @see #init(Context, String)
     *
     * @return The SharedPreferences instance.
     */
    public static SharedPreferences getPreferences() {
        if (!isInitialized()) throw new UserDefaultsInitException();
        return preferences;
    }

    /**
     * Returns the Editor UserDefaults uses internally.
     *
     * UserDefaults must be initialized before this can be called.
     *
     * @see #init(Context)
     * @see #init(Context, String)
     *
     * @return The Editor instance.
     */
    private static SharedPreferences.Editor getEditor() {
        if (!isInitialized()) throw new UserDefaultsInitException();
        if (editor == null) editor = preferences.edit();
        return editor;
    }

    /**
     * Initializes UserDefaults utility class with a default name of "com.alvolor.userdefaults" to
     * use for internal tasks. This only needs to be called once, usually near the start of your
     * application, and only if {@link #init(Context, String name)} is not called.
     *
     * @param context The {@link Context} to use for SharedPreferences.
     */
    public static void init (@NonNull final Context context){
        init(context, "com.alvolor.userdefaults");
    }

    /**
     * Initializes UserDefaults utility class to use for internal tasks. This method only needs to be
     * called once, usually near the start of your application, and only if
     * {@link #init(Context context)} is not called.
     *
     * @param context The {@link Context} to use for SharedPreferences.
     * @param name The name of the SharedPreferences to use.
     */
    public static void init(@NonNull Context context, @NonNull String name){
        if (preferences == null) preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Checks if {@link UserDefaults} has been initialized and ready to use.
     *
     * @see #init(Context)
     * @see #init(Context, String)
     *
     * @return True if UserDefaults is initialized, false otherwise.
     */
    public static boolean isInitialized (){
        return preferences != null;
    }

    /**
     * Gets the boolean value stored in SharedPreferences for key, or defaultValue if no value.
     *
     * @param key The key with which the value is associated
     * @param defaultValue The default value to return if the value of key could not be found.
     *
     * @return Returns the user-defined boolean value, defaultValue if key is undefined.
     */
    public static boolean getBoolean (@NonNull String key, boolean defaultValue){
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Gets the boolean value stored in SharedPreferences for key, or false if no value.
     *
     * @param key The key with which the value is associated
     *
     * @return Returns the user-defined boolean value, false if key is undefined or null.
     */
    public static boolean getBoolean (@NonNull String key){
        return getBoolean(key, false);
    }

    /**
     * Gets the float value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     * @param defaultValue The default value to return if the value of key could not be found.
     *
     * @return Returns the user-defined float value, defaultValue if key is undefined.
     */
    public static float getFloat (@NonNull String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    /**
     * Gets the float value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     *
     * @return Returns the user-defined float value, 0.0f if key is undefined or null.
     */
    public static float getFloat (@NonNull String key){
        return getFloat(key, 0.0f);
    }

    public static Bundle getBundle (String key){
        String jsonString = getPreferences().getString(key, "");
        if (jsonString.isEmpty()) return null;

        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> iterator = json.keys();
            String currentKey;
            Object value;
            while (iterator.hasNext()){
                currentKey = iterator.next();
                value = json.get(currentKey);
                if (value instanceof Integer) bundle.putInt(currentKey, (Integer) value);
                else if (value instanceof Long) bundle.putLong(currentKey, (Long) value);
                else if (value instanceof Double) bundle.putDouble(currentKey, (Double) value);
                else if (value instanceof Boolean) bundle.putBoolean(currentKey, (Boolean) value);
                else bundle.putString(currentKey, json.getString(currentKey));
            }
        } catch (JSONException e){
            return null;
        }

        return bundle;
    }
    /**
     * Gets the integer value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     * @param defaultValue The default value to return if the value of key could not be found.
     *
     * @return Returns the user-defined integer value, defaultValue if key is undefined.
     */
    public static int getInt (@NonNull String key, int defaultValue){
        return getPreferences().getInt(key, defaultValue);
    }

    /**
     * Gets the integer value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     *
     * @return Returns the user-defined integer value, 0 if key is undefined or null.
     */
    public static int getInt (@NonNull String key){
        return getInt(key, 0);
    }

    /**
     * Gets the long value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     * @param defaultValue The default value to return if the value of key could not be found.
     *
     * @return Returns the user-defined long value, defaultValue if key is undefined.
     */
    public static long getLong (@NonNull String key, long defaultValue){
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * Gets the long value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     *
     * @return Returns the user-defined long value, 0L if key is undefined or null.
     */
    public static long getLong (@NonNull String key){
        return getLong(key, 0L);
    }

    /**
     * Gets the String value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     * @param defaultValue The default value to return if the value of key could not be found.
     *
     * @return Returns the user-defined String value, defaultValue if key is undefined.
     */
    public static String getString (@NonNull String key, String defaultValue){
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * Gets the String value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     *
     * @return Returns the user-defined String value, null if key is undefined.
     */
    @Nullable
    public static String getString (@NonNull String key){
        return getString(key, null);
    }

    /**
     * Gets the String Set value stored in SharedPreferences for key.
     *
     * @param key The key with which the value is associated
     *
     * @return Returns the user-defined String Set value, null if key is undefined.
     */
    @Nullable
    public static Set<String> getStringSet (@NonNull String key){
        return getPreferences().getStringSet(key, null);
    }

    public static boolean contains (String key)
    {
        return getPreferences().contains(key);
    }
    public static void putBundle (@NonNull String key, Bundle value){
        JSONObject json = new JSONObject();
        try {
            for (String jsonKey: value.keySet())
                json.put(jsonKey, value.get(jsonKey));
        } catch (JSONException e){
            return;
        }
        getEditor().putString(key, json.toString());
        getEditor().apply();
    }
    /**
     * Set a boolean value in SharedPreferences. Changes are applied by {@link #synchronize()}.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     */
    public static void putBoolean (@NonNull String key, boolean value){
        getEditor().putBoolean(key, value);
    }

    /**
     * Set a float value in SharedPreferences. Changes are applied by {@link #synchronize()}.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     */

    public static void putFloat (@NonNull String key, float value){
        getEditor().putFloat(key, value);
    }

    /**
     * Set an integer value in SharedPreferences. Changes are applied by {@link #synchronize()}.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     */
    public static void putInt (@NonNull String key, int value){
        getEditor().putInt(key, value);
    }

    /**
     * Set a long value in SharedPreferences. Changes are applied by {@link #synchronize()}.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     */
    public static void putLong (@NonNull String key, long value){
        getEditor().putLong(key, value);
    }

    /**
     * Set a String value in SharedPreferences. Changes are applied by {@link #synchronize()}.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     */
    public static void putString (@NonNull String key, @NonNull String value){
        getEditor().putString(key, value);
    }

    /**
     * Set a String Set value in SharedPreferences. Changes are applied by {@link #synchronize()}.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     */
    public static void putStringSet (@NonNull String key, @NonNull Set<String> value){
        getEditor().putStringSet(key, value);
    }

    /**
     * Removes a preference with the specified key, if present. Changes are applied by {@link #synchronize()}.
     *
     * @param key The index of the preference to be removed.
     */
    public static void remove (@NonNull String key){
        getEditor().remove(key);
    }

    /**
     * Removes all preferences. Changes are applied by {@link #synchronize()}.
     */
    public static void clear (){
        getEditor().clear();
    }

    /**
     * Commits any changes that have been made with "put" and "remove" methods in to the actual
     * SharedPreferences. This process is done asynchronously.
     */
    public static void synchronize (){
        getEditor().apply();
    }
}
