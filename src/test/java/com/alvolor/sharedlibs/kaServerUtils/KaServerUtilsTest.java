package com.alvolor.sharedlibs.kaServerUtils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvolor.standin.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.function.BiFunction;

/** The three libraries' copies of the signed-URL builder, each against the game server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaServerUtilsTest {

    @Test
    public void signedUrlCarriesAValueWithSpacesAndSeparatorsToTheServer() throws Exception {
        assertSignedUrlReachesTheServer(KaServerUtils::generateHash, KaServerUtils::generateUrl);
    }

    @Test
    public void koreSignedUrlCarriesAValueWithSpacesAndSeparatorsToTheServer() throws Exception {
        assertSignedUrlReachesTheServer(com.alvolor.androidsharedlibs.kore.KaServerutils::generateHash,
                com.alvolor.androidsharedlibs.kore.KaServerutils::generateUrl);
    }

    @Test
    public void kaserverutilsSignedUrlCarriesAValueWithSpacesAndSeparatorsToTheServer() throws Exception {
        assertSignedUrlReachesTheServer(com.alvolor.androidsharedlibs.kaserverutils.KaServerutils::generateHash,
                com.alvolor.androidsharedlibs.kaserverutils.KaServerutils::generateUrl);
    }

    private static void assertSignedUrlReachesTheServer(BiFunction<HashMap<String, String>, String, String> generateHash,
                                                        BiFunction<HashMap<String, String>, String, String> generateUrl) throws Exception {
        GameServer server = new GameServer().start();
        try {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("uid", "device-1");
            parameters.put("appName", "com.test.app");
            parameters.put("stageNum", "1");
            parameters.put("score", "50");
            parameters.put("name", "Ann & Bob=1 2");
            parameters.put("hash", generateHash.apply(parameters, "uid"));

            String url = generateUrl.apply(parameters, server.getUrl() + "/alvolorLeaderboards/addScore.php");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }

            assertEquals("status=ok", body.toString("UTF-8"));
            assertEquals("Ann & Bob=1 2", server.forms.get(0).get("name"));
            assertEquals(6, server.forms.get(0).size());
        } finally {
            server.stop();
        }
    }
}
