package com.alvolor.androidsharedlibs.kaserverutils;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaServerutilsTest {

    @Test
    public void signedUrlCarriesAValueWithSpacesAndSeparatorsToTheServer() throws Exception {
        GameServer server = new GameServer().start();
        try {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("uid", "device-1");
            parameters.put("appName", "com.test.app");
            parameters.put("stageNum", "1");
            parameters.put("score", "50");
            parameters.put("name", "Ann & Bob=1 2");
            parameters.put("hash", KaServerutils.generateHash(parameters, "uid"));

            String url = KaServerutils.generateUrl(parameters, server.getUrl() + "/alvolorLeaderboards/addScore.php");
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
