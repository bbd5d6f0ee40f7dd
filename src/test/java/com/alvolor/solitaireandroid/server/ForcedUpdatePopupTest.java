package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** As UpdatePopupTest, with the newer build required: only the force-update button, no way to close. */
@RunWith(AppTestRunner.class)
public class ForcedUpdatePopupTest {

    private static GameServer server;

    @BeforeClass
    public static void startServer() {
        server = UpdatePopupTest.serverNaming(false);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpRequest.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void requiredUpdateOffersOnlyTheUpdate() throws Exception {
        View popup = UpdatePopupTest.updatePopup(server);
        assertTrue(popup.findViewById(R.id.forceUpdateButton).isShown());
        assertFalse(popup.findViewById(R.id.closeButton).isShown());
    }
}
