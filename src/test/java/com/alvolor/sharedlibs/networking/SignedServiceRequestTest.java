package com.alvolor.sharedlibs.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alvolor.sharedlibs.generatedservices.flights.FlightMode;
import com.alvolor.sharedlibs.generatedservices.flights.FlightsService;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.standin.gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignedServiceRequestTest {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void flightsServicePostsSignedFormToTheServerAndParsesTheAnswer() throws Exception {
        GameServer server = new GameServer("{\"config\":[{\"pk_key\":\"a\",\"value\":1},{\"pk_key\":\"b\",\"value\":\"x\"}],"
                + "\"flight\":7}").start();
        HttpRequest.setServer(server.getUrl());
        try {
            FlightsService service = new FlightsService("com.test.app", "device-1", "1.0", FlightMode.LIVE);
            final QueryResult<JSONObject>[] result = new QueryResult[1];
            service.resultHandler = new ServiceQueryResultHandler<JSONObject>() {
                @Override public void onComplete(QueryResult<JSONObject> r) { result[0] = r; }
                @Override public void onError(Throwable error) { throw new AssertionError(error); }
            };
            service.execute();
            LocalServer.waitFor(() -> result[0] != null);

            assertNotNull(result[0]);
            assertEquals("/alvolorFlights/getData.php", server.paths.get(0));
            Map<String, String> form = server.forms.get(0);
            // Platform signature: md5(md5(value of the key param) + all values in key order).
            assertEquals(md5(md5("device-1") + "com.test.app" + "live" + "device-1" + "1.0"), form.get("hash"));
            assertEquals(7, result[0].resultObject.getInt("flight"));
            assertEquals("1", result[0].resultObject.getJSONArray("config").getJSONObject(0).getString("value"));
            assertEquals("b", result[0].resultObject.getJSONArray("config").getJSONObject(1).getString("pk_key"));
        } finally {
            HttpRequest.setServer(null);
            server.stop();
        }
    }
}
