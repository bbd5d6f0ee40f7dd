package com.alvolor.solitaireandroid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.system.analytics.GeoManager;
import com.alvolor.standin.gameserver.GameServer;
import com.galdelia.android.store.GaldeliaDatasource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Geo rules from the bundled config (adsGEOsTier1 "us,ca,gb,au", adsGEOsTier2 "de,fr,jp,kr", no log-event or push
 * geos), for a country code the location manager has cached: tier by list, case ignored, unlisted → 3; and the
 * analytics consent that the cached country requires.
 */
@RunWith(AppTestRunner.class)
public class GeoRulesTest {

    private static int tierFor(String cachedCode) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("KaLocationManager_pref", 0).edit().putString("locationCountryCode", cachedCode).commit();
        GeoManager.getInstance().fetchCountryCode(app);
        assertEquals(cachedCode, KaLocationManager.getCountryCode());
        return GeoManager.getInstance().getAdsTier();
    }

    @Test
    public void adsTierFollowsTheCachedCountry() {
        assertEquals(1, tierFor("US"));
        assertEquals(1, tierFor("gb"));
        assertEquals(2, tierFor("FR"));
        assertEquals(3, tierFor("BR"));
        // Empty log-event and push lists: no country turns them on.
        assertFalse(GeoManager.getInstance().shouldEnablePhoenix());
        assertFalse(GeoManager.getInstance().shouldUseFirebasePush());
    }

    /**
     * Consent gating: a cached country in listOfEUGeos, with defaultEUConsent 0, needs consent the player has not
     * given, so the game start opts Galdelia out and turns Firebase collection off: a won game reaches neither
     * (Firebase's stand-in logs each event it records; outside those geos the same win logs several).
     */
    @Test
    public void withoutConsentInAnEuCountryGaldeliaAndFirebaseLogNothing() throws Exception {
        tierFor("FR");
        GameServer server = AppWithServer.startServer();
        try {
            AppWithServer.startApp();
            assertTrue(new GaldeliaDatasource(RuntimeEnvironment.getApplication()).isOptedOut());
            ShadowLog.clear();
            AppWithServer.winKlondike();
            assertEquals(0, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        } finally {
            server.stop();
        }
    }
}
