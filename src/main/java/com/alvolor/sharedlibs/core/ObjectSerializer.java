package com.alvolor.sharedlibs.core;

import android.content.Context;

import com.alvolor.sharedlibs.utils.KaObjectSerializer;

/**
 * Writes an object to a private file with Java serialization (through KaObjectSerializer); read it
 * back with ObjectDeserializer.
 */
public final class ObjectSerializer {

    private ObjectSerializer() {
    }

    /**
     * @return true when the object was written.
     */
    public static boolean serialize(Context context, Object object, String fileName) {
        return KaObjectSerializer.getSharedInstance().serialize(context, fileName, object);
    }
}
