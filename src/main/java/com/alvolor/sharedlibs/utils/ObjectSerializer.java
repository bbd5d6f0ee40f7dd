package com.alvolor.sharedlibs.utils;

import android.content.Context;

/**
 * Stores objects in and loads them from a file of the app's private files (KaObjectSerializer).
 */
public interface ObjectSerializer {
    /**
     * @return the object read from the file, or null when it is missing or unreadable.
     */
    Object deserialize(Context context, String fileName);

    /**
     * @return true when the object was written.
     */
    boolean serialize(Context context, String fileName, Object object);
}
