package com.alvolor.solitaireandroid.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.UserDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionMismatchCheckerTest {

    @Test
    public void firstRunOfAVersionReportsAMismatchForTheWholeRun() {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.init(app);
        UserDefaults.init(app);
        UserDefaults.clear();
        UserDefaults.synchronize();

        // DownloadCloudPicturesManager may ask before Application.onCreate calls init.
        assertTrue(VersionMismatchChecker.checkVersionCode());
        VersionMismatchChecker.init();
        assertTrue(VersionMismatchChecker.checkVersionCode());
        assertEquals(AppInfo.getVersionCode(), UserDefaults.getInt("lastRunVersionCode", -1));
    }
}
