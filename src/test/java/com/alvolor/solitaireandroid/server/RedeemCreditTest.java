package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.core.ObjectDeserializer;
import com.alvolor.sharedlibs.generatedservices.redeemcredits.RedeemCreditsChecker;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A redeem credit through MainActivity.checkRedeemCredits → RedeemCreditsChecker → RedeemCreditManager: a no-ads
 * credit the stand-in holds for this device turns no-ads on once; the same credit claimed again grants nothing.
 */
@RunWith(AppTestRunner.class)
public class RedeemCreditTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void noAdsCreditGrantedOnceAndRefusedAgain() throws Exception {
        server = AppWithServer.startServer();
        MainActivity activity = AppWithServer.startApp();
        // The device's uid as the start-up redeem check sent it.
        int index = server.paths.indexOf("/alvolorPlatform2/redeemCredits.php");
        assertTrue("the app checks redeem credits at start", index >= 0);
        String uid = server.forms.get(index).get("uid");
        assertNotNull(uid);
        UserDataManager user = UserDataManager.getInstance();
        assertFalse(user.getHasNoAds());

        server.addCredit(uid, "noAds", 1, "");
        activity.checkRedeemCredits();
        assertTrue(AppWithServer.runUntil(5000, user::getHasNoAds));
        // The claimed credit is kept in a file, written on its own thread; the next check reads it back, so wait
        // until the whole list can be read (the file exists before it is written).
        assertTrue(AppWithServer.runUntil(5000, () -> ObjectDeserializer.deserialize(activity, RedeemCreditsChecker.FILENAME) != null));

        user.deactivateNoAds();
        int requests = server.paths.size();
        activity.checkRedeemCredits();
        assertTrue(AppWithServer.runUntil(5000, () -> server.paths.size() > requests));
        AppWithServer.run(1000);
        assertFalse(user.getHasNoAds());
    }
}
