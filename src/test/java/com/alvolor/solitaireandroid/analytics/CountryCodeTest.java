package com.alvolor.solitaireandroid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.system.analytics.GeoManager;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The country-code request (its URL is obfuscated) cannot be sent: after start the code stays empty and nothing is
 * cached, and the geo rules fall to their no-country branches: ads tier 3, no Phoenix geo logging, no push.
 */
@RunWith(AppTestRunner.class)
public class CountryCodeTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void countryCodeStaysEmptyAndGeoRulesFallBack() throws Exception {
        server = AppWithServer.startServer();
        AppWithServer.startApp();
        AppWithServer.run(1000);

        assertEquals("", KaLocationManager.getCountryCode());
        assertFalse(KaLocationManager.hasCachedCountryCode());
        GeoManager geo = GeoManager.getInstance();
        assertEquals(3, geo.getAdsTier());
        assertFalse(geo.shouldEnablePhoenix());
        assertFalse(geo.shouldUseFirebasePush());
    }
}
