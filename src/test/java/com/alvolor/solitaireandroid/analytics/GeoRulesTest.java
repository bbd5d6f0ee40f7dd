package com.alvolor.solitaireandroid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.system.analytics.GeoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Geo rules from the bundled config (adsGEOsTier1 "us,ca,gb,au", adsGEOsTier2 "de,fr,jp,kr", no log-event or push
 * geos), for a country code the location manager has cached: tier by list, case ignored, unlisted → 3.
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
}
