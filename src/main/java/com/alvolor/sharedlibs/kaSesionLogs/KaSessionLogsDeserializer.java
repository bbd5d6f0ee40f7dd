package com.alvolor.sharedlibs.kaSesionLogs;

import android.content.Context;

import com.alvolor.sharedlibs.utils.KaObjectSerializer;

import java.util.HashMap;

/**
 * Reads the cached session-log requests written by KaSessionLogsSerializer.
 */
public final class KaSessionLogsDeserializer {

    private KaSessionLogsDeserializer() {
    }

    /**
     * @return the cached requests (hash to request parameters), or null when the file is missing,
     *         unreadable or holds something else.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, HashMap<String, String>> deserialize(Context context, String fileName) {
        Object object = KaObjectSerializer.getSharedInstance().deserialize(context, fileName);
        if (object instanceof HashMap) {
            return (HashMap<String, HashMap<String, String>>) object;
        }
        return null;
    }
}
