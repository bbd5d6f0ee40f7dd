package com.alvolor.sharedlibs.generatedservices.redeemcredits;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.networking.LocalServer;
import com.kore.ServerUtils.ServerUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedeemCreditsCheckerTest {

    private static final String APP = "com.alvolor.solitaireandroid";
    private final List<RedeemCreditResult> granted = new CopyOnWriteArrayList<>();

    @Test
    public void onlyAFreshSignedUnclaimedCreditForThisDeviceIsGrantedOnce() throws Exception {
        EagerPlayerSettings.init(APP, "1.0", "Device-1");
        RedeemCreditsChecker checker = RedeemCreditsChecker.sharedInstance();
        checker.setContext(RuntimeEnvironment.getApplication());
        checker.setListener(granted::add);
        long now = System.currentTimeMillis() / 1000;

        JSONObject tampered = credit("Device-1", now, "0", 50);
        tampered.put("amount", "5000");
        assertEquals(0, check(checker, tampered));
        assertEquals(0, check(checker, credit("Device-2", now, "0", 50)));
        assertEquals(0, check(checker, credit("Device-1", now - 2 * 86400, "0", 50)));
        assertEquals(0, check(checker, credit("Device-1", now, "1", 50)));

        assertEquals(1, check(checker, credit("DEVICE-1", now, "0", 50)));
        assertEquals(RedeemCreditType.COIN, granted.get(0).creditType);
        assertEquals(50, granted.get(0).credit);
        // The same credit again: its hash is in the claimed list saved in kaRedeemCredits.sav.
        assertEquals(1, check(checker, credit("DEVICE-1", now, "0", 50)));
    }

    private JSONObject credit(String uid, long time, String claimed, int amount) throws Exception {
        JSONObject credit = new JSONObject().put("uid", uid).put("appName", APP).put("time", String.valueOf(time))
                .put("amount", String.valueOf(amount)).put("type", "coin").put("claimed", claimed).put("metaData", "");
        String lowercaseUid = uid.toLowerCase();
        credit.put("verifyRedeemHash", ServerUtils.md5(Arrays.asList(ServerUtils.md5(lowercaseUid), String.valueOf(amount),
                APP, claimed, "", String.valueOf(time), "coin", lowercaseUid)));
        return credit;
    }

    /** Waits until the checker's service has handled the answer and a granted credit is saved. */
    private static void settle(RedeemCreditsChecker checker) throws Exception {
        Field field = RedeemCreditsChecker.class.getDeclaredField("service");
        field.setAccessible(true);
        RedeemCreditsService service = (RedeemCreditsService) field.get(checker);
        LocalServer.waitFor(() -> !service.isBusy() && !checker.isSaving);
    }

    /** Serves the credit to one check() and returns how many credits were granted so far. */
    private int check(RedeemCreditsChecker checker, JSONObject credit) throws Exception {
        LocalServer server = new LocalServer(new JSONObject().put("status", "ok")
                .put("result", new JSONArray().put(credit)).toString());
        try {
            checker.check();
            LocalServer.waitFor(() -> server.paths.size() == 1);
            assertEquals("/alvolorPlatform2/redeemCredits.php", server.paths.get(0));
            assertEquals("Device-1", server.forms.get(0).get("uid"));
            settle(checker);
        } finally {
            server.stop();
        }
        return granted.size();
    }
}
