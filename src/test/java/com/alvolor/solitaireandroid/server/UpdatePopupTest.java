package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.solitaireandroid.ui.fragment.NewUpdateFragment;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The update popup at start when the stand-in names a newer build (Application → UpdatePopupManager →
 * KaAppUpdates, shown by MainActivity when loading finishes): an optional update offers update and close, a
 * required one only the force-update button. The build is named before the Application starts (system property).
 */
@RunWith(AppTestRunner.class)
public class UpdatePopupTest {

    private static GameServer server;

    /** Runs in the class's static set-up, so before each test's Application is created. */
    static GameServer serverNaming(boolean optional) {
        try {
            GameServer started = new GameServer().start();
            started.setAppUpdate("com.alvolor.solitaireandroid", "99.0", optional);
            System.setProperty(HttpRequest.SERVER_PROPERTY, started.getUrl());
            return started;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeClass
    public static void startServer() {
        server = serverNaming(true);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpRequest.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * The update popup on the launcher at the next start: the update data fetched at the first start arrives after
     * its loading scene (KaAppUpdates keeps it for later starts), so the launcher is started again as after a
     * restart, with the loading scene due.
     */
    static View updatePopup(GameServer server) throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppWithServer.runUntil(5000, () -> server.forms.stream().anyMatch(
                form -> GameServer.APP_UPDATES_APP_NAME.equals(form.get("appName")))));
        AppWithServer.run(1000);
        first.finish();
        Application.getInstance().setNeedLoadingScreen(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment[] popup = new Fragment[1];
        AppWithServer.runUntil(8000, () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NewUpdateFragment && fragment.getView() != null) popup[0] = fragment;
            }
            return popup[0] != null;
        });
        assertNotNull("update popup shown", popup[0]);
        return popup[0].getView();
    }

    @Test
    public void optionalUpdateCanBeClosed() throws Exception {
        View popup = updatePopup(server);
        assertTrue(popup.findViewById(R.id.updateButton).isShown());
        assertTrue(popup.findViewById(R.id.closeButton).isShown());
        assertFalse(popup.findViewById(R.id.forceUpdateButton).isShown());
    }
}
