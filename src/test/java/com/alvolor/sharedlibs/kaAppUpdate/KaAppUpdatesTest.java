package com.alvolor.sharedlibs.kaAppUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.LocalServer;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaAppUpdatesTest {

    @Test
    public void updatePopupIsDueWhenTheServerNamesANewerBuild() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.init(app);
        UserDefaults.init(app);
        String pkg = AppInfo.getPackageName();
        GameServer server = new GameServer().start();
        HttpRequest.setServer(server.getUrl());
        try {
            server.setAppUpdate(pkg, AppInfo.getBuildVersion(), true);
            KaAppUpdates same = loaded(app, AppInfo.getBuildVersion(), "1");
            assertFalse(same.shouldShowAppUpdate());

            server.setAppUpdate(pkg, "99.0", false);
            KaAppUpdates required = loaded(app, "99.0", "0");
            assertEquals(KaAppUpdates.KaAppUpdateType.Required, required.updateType());
            assertTrue(required.shouldShowAppUpdate());

            server.setAppUpdate(pkg, "99.0", true);
            KaAppUpdates optional = loaded(app, "99.0", "1");
            assertEquals(KaAppUpdates.KaAppUpdateType.Optional, optional.updateType());
            assertTrue(optional.shouldShowAppUpdate());
            assertEquals(KaAppUpdates.APP_UPDATE_NAME, server.forms.get(0).get("appName"));
        } finally {
            HttpRequest.setServer(null);
            server.stop();
        }
    }

    /**
     * A KaAppUpdates whose flights request (sent by its constructor) has been answered: it holds
     * the server's latestBuild and isOptional, not the previous instance's cached ones.
     */
    private static KaAppUpdates loaded(Application app, String latestBuild, String isOptional) throws Exception {
        KaAppUpdates updates = new KaAppUpdates(app, "appKey");
        LocalServer.waitFor(() -> {
            try {
                return updates.getData(AppInfo.getPackageName()).getString("latestBuild").equals(latestBuild)
                        && updates.getData(AppInfo.getPackageName()).getString("isOptional").equals(isOptional)
                        && updates.JSONValue().has("config");
            } catch (Exception notYet) {
                return false;
            }
        });
        return updates;
    }
}
