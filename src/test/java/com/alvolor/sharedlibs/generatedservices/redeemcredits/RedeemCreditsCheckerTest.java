package com.alvolor.sharedlibs.generatedservices.redeemcredits;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.LocalServer;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedeemCreditsCheckerTest {

    private static final String APP = "com.alvolor.solitaireandroid";
    private static final String PATH = "/alvolorPlatform2/redeemCredits.php";
    private final List<RedeemCreditResult> granted = new CopyOnWriteArrayList<>();

    @Test
    public void onlyAFreshSignedUnclaimedCreditForThisDeviceIsGrantedOnce() throws Exception {
        EagerPlayerSettings.init(APP, "1.0", "Device-1");
        RedeemCreditsChecker checker = RedeemCreditsChecker.sharedInstance();
        checker.setContext(RuntimeEnvironment.getApplication());
        checker.setListener(granted::add);
        long now = System.currentTimeMillis() / 1000;
        GameServer server = new GameServer().start();
        HttpRequest.setServer(server.getUrl());
        try {
            // Forged answers: a changed amount, another device's credit, an expired one, a claimed one.
            String tampered = GameServer.creditJson("Device-1", APP, "coin", 50, "", now, false)
                    .replace("\"amount\":\"50\"", "\"amount\":\"5000\"");
            assertEquals(0, check(checker, server, tampered));
            assertEquals(0, check(checker, server, GameServer.creditJson("Device-2", APP, "coin", 50, "", now, false)));
            assertEquals(0, check(checker, server, GameServer.creditJson("Device-1", APP, "coin", 50, "", now - 2 * 86400, false)));
            assertEquals(0, check(checker, server, GameServer.creditJson("Device-1", APP, "coin", 50, "", now, true)));

            // The stand-in's own credit for this device: granted once.
            server.addCredit("DEVICE-1", "noAds", 1, "");
            assertEquals(1, check(checker, server, null));
            assertEquals(RedeemCreditType.NOADS, granted.get(0).creditType);
            assertEquals(1, granted.get(0).credit);
            // The same credit again: its hash is in the claimed list saved in kaRedeemCredits.sav.
            assertEquals(1, check(checker, server, null));
            assertEquals("Device-1", server.forms.get(0).get("uid"));
        } finally {
            HttpRequest.setServer(null);
            server.stop();
        }
    }

    /** Waits until the checker's service has handled the answer and a granted credit is saved. */
    private static void settle(RedeemCreditsChecker checker) throws Exception {
        Field field = RedeemCreditsChecker.class.getDeclaredField("service");
        field.setAccessible(true);
        RedeemCreditsService service = (RedeemCreditsService) field.get(checker);
        LocalServer.waitFor(() -> !service.isBusy() && !checker.isSaving);
    }

    /**
     * One check() against the stand-in (answering the forged credit, if given, instead of its own);
     * returns how many credits were granted so far.
     */
    private int check(RedeemCreditsChecker checker, GameServer server, String forgedCredit) throws Exception {
        server.setAnswer(PATH, forgedCredit == null ? null : "{\"status\":\"ok\",\"result\":[" + forgedCredit + "]}");
        int requests = server.paths.size();
        checker.check();
        LocalServer.waitFor(() -> server.paths.size() == requests + 1);
        assertEquals(PATH, server.paths.get(requests));
        settle(checker);
        return granted.size();
    }
}
