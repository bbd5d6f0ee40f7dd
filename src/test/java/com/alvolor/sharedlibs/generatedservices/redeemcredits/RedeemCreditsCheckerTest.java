package com.alvolor.sharedlibs.generatedservices.redeemcredits;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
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
    public void forgedExpiredClaimedOrOtherDevicesCreditsAreRefused() throws Exception {
        EagerPlayerSettings.init(APP, "1.0", "Device-1");
        RedeemCreditsChecker checker = RedeemCreditsChecker.sharedInstance();
        checker.setContext(RuntimeEnvironment.getApplication());
        checker.setListener(granted::add);
        long now = System.currentTimeMillis() / 1000;
        // Forged answers: a changed amount, another device's credit, an expired one, a claimed one.
        String tampered = GameServer.creditJson("Device-1", APP, "coin", 50, "", now, false)
                .replace("\"amount\":\"50\"", "\"amount\":\"5000\"");
        assertEquals(0, check(checker, tampered));
        assertEquals(0, check(checker, GameServer.creditJson("Device-2", APP, "coin", 50, "", now, false)));
        assertEquals(0, check(checker, GameServer.creditJson("Device-1", APP, "coin", 50, "", now - 2 * 86400, false)));
        assertEquals(0, check(checker, GameServer.creditJson("Device-1", APP, "coin", 50, "", now, true)));
    }

    /** Waits until the checker's service has handled the answer and a granted credit is saved. */
    private static void settle(RedeemCreditsChecker checker) throws Exception {
        Field field = RedeemCreditsChecker.class.getDeclaredField("service");
        field.setAccessible(true);
        RedeemCreditsService service = (RedeemCreditsService) field.get(checker);
        LocalServer.waitFor(() -> !service.isBusy() && !checker.isSaving);
    }

    /** One check() against a test server answering the forged credit; returns how many credits were granted so far. */
    private int check(RedeemCreditsChecker checker, String forgedCredit) throws Exception {
        LocalServer server = new LocalServer("{\"status\":\"ok\",\"result\":[" + forgedCredit + "]}");
        try {
            checker.check();
            LocalServer.waitFor(() -> server.paths.size() == 1);
            assertEquals(PATH, server.paths.get(0));
            assertEquals("Device-1", server.forms.get(0).get("uid"));
            settle(checker);
        } finally {
            server.stop();
        }
        return granted.size();
    }
}
