package com.alvolor.helpchatter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat library's own key-value settings (SharedPreferences "helpchatter"). Values put are
 * written by save().
 */
public class PrefsStore {
    private static final String PREFS_NAME = "helpchatter";

    private static SharedPreferences.Editor editor;

    private static SharedPreferences getPrefs() {
        Context context = Helpchatter.getContext();
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    public static synchronized void putString(String key, String value) {
        if (editor == null) {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                Helpchatter.getInstance().logError("PrefsStore.putString: no context, key=" + key);
                return;
            }
            editor = prefs.edit();
        }
        editor.putString(key, value);
    }

    public static synchronized String getString(String key, String defaultValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getString(key, defaultValue) : defaultValue;
    }

    public static synchronized void save() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
