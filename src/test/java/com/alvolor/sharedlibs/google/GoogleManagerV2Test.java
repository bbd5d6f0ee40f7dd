package com.alvolor.sharedlibs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleManagerV2Test {

    @Test
    public void theLocalPlayerIsSignedInOnlyWhenThePlayerAsks() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().resume().get();
        GoogleManagerV2.onApplicationOnCreate(RuntimeEnvironment.getApplication());
        GoogleManagerV2.setActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GoogleManagerV2.isLoggedIn());

        final boolean[] loggedIn = new boolean[1];
        final GoogleAccountData[] account = new GoogleAccountData[1];
        GoogleManagerV2.addListener((isLoginFailed, isLoggedIn, data) -> {
            loggedIn[0] = isLoggedIn;
            account[0] = data;
        });
        GoogleManagerV2.login(activity);
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GoogleManagerV2.isLoggedIn());
        assertTrue(loggedIn[0]);
        assertEquals("Player", account[0].name);
        assertTrue(account[0].id.startsWith("local-"));
    }
}
