package com.alvolor.sharedlibs.kaSesionLogs;

import android.content.Context;

import com.alvolor.sharedlibs.utils.KaObjectSerializer;

import java.util.HashMap;

/**
 * Writes the cached session-log requests to a private file (Java serialization).
 */
public final class KaSessionLogsSerializer {

    private KaSessionLogsSerializer() {
    }

    public static boolean serialize(Context context, String fileName, HashMap requests) {
        return KaObjectSerializer.getSharedInstance().serialize(context, fileName, requests);
    }
}
