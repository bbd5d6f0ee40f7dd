package com.alvolor.sharedlibs.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDefaultsUdidTest {

    @Test
    public void theDeviceIdIsKeptUnderUserUdid() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        UserDefaults.PREFERENCES = null;
        UserDefaults.init(app);
        Udid.init(app);

        assertEquals("a1b2c3d4", Udid.getAndroidId());
        assertEquals("a1b2c3d4", app.getSharedPreferences("com.alvolor.userdefaults", Context.MODE_PRIVATE)
                .getString(UserDefaults.USER_UDID, null));
        // Once stored, the id no longer follows ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertEquals("a1b2c3d4", Udid.getAndroidId());
    }
}
