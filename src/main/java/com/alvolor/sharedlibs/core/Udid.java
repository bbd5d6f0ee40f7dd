/*
 * Provides a device identifier by reading Settings.Secure.ANDROID_ID once and caching it in
 * UserDefaults under "userUdid". init stores the context in a static instance. UserDefaults must
 * be initialized before getAndroidId runs.
 */
package com.alvolor.sharedlibs.core;

import android.content.Context;
import android.provider.Settings;

import com.alvolor.sharedlibs.utils.Log;

public final class Udid
{
    private static Udid instance;

    private Context context = null;

    protected Udid()
    {
    }

    public static String getAndroidId()
    {
        String androidId = UserDefaults.getString("userUdid", "");

        // A cached id is returned without touching the context. Only an empty cache reaches
        // instance, so init must have run by then.
        if (androidId.isEmpty())
        {
            if (instance.context != null)
            {
                androidId = Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                UserDefaults.putString("userUdid", androidId);
                // Persists the value, because putString only stages it in the shared editor.
                UserDefaults.synchronize();
            } else
            {
                Log.e("Udid", "error failed to get id context is missing");
            }
        }
        return androidId;
    }

    public static void init(Context context)
    {
        if (instance == null)
        {
            instance = new Udid();
        }
        // Repeated calls keep the same instance and replace its context.
        instance.context = context;
    }
}
