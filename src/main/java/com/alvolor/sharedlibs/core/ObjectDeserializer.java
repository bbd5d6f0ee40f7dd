package com.alvolor.sharedlibs.core;

import android.content.Context;

import com.alvolor.sharedlibs.utils.KaObjectSerializer;

/**
 * Reads an object written by ObjectSerializer.
 */
public final class ObjectDeserializer {

    private ObjectDeserializer() {
    }

    /**
     * @return the object, or null when the file is missing or unreadable.
     */
    public static Object deserialize(Context context, String fileName) {
        return KaObjectSerializer.getSharedInstance().deserialize(context, fileName);
    }
}
