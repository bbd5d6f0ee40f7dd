/*
 * Resolves a device identifier once per process: it first reads a value kept through UserDefaults,
 * otherwise takes the platform ANDROID_ID and stores that, then holds the result in memory.
 */
package com.alvolor.solitaireandroid.system.device;

import android.content.Context;
import android.provider.Settings;

import com.alvolor.sharedlibs.core.UserDefaults;

public class KaUDID {
    private static KaUDID instance;
    private String androidId;

    public static KaUDID getInstance() {
        if (instance == null) {
            instance = new KaUDID();
        }

        return instance;
    }

    private KaUDID() {

    }

    public String getAndroidId(Context context) {
        // With a null context and no cached value this returns null; once set, later calls ignore
        // the context.
        if (androidId == null && context != null) {
            String temp = UserDefaults.getString("userUdid", null);
            if (temp == null) {
                temp = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                UserDefaults.putString("userUdid", temp);
            }

            androidId = temp;
        }

        return androidId;
    }


}
