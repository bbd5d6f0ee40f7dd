package com.alvolor.sharedlibs.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.cloudtest.kaAuthentication.KaAuthenticator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObfuscatedUrlRefusalTest {

    @Test
    public void loginToAnObfuscatedUrlFailsWithoutSendingAnything() throws Exception {
        LocalServer server = new LocalServer("{\"result\":{\"kaUserId\":\"1\",\"token\":\"t\"}}");
        try {
            // As AuthenticationUDID.login builds it: setUrl(url) marks the URL obfuscated.
            KaRequest request = new KaRequest();
            request.addParameters("appName", "com.test.app");
            request.addParameters("udid", "device-1");
            request.addParameters("password", "secret");
            request.setKeyHash("udid");
            request.setUrl("ENCODED-URL-NEVER-DECODED");
            final KaServerError[] error = new KaServerError[1];
            final JSONObject[] response = {new JSONObject()};
            KaAuthenticator.login(request, (json, user, serverError) -> { response[0] = json; error[0] = serverError; });
            LocalServer.waitFor(() -> error[0] != null);

            assertNotNull(error[0]);
            assertEquals(KaServerError.NoInternetError, error[0].getErrorCode());
            assertNull(response[0]);
            assertEquals(0, server.paths.size());
        } finally {
            server.stop();
        }
    }
}
