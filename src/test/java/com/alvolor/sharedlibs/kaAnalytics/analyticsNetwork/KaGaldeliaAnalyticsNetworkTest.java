package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.galdelia.android.store.GaldeliaDatasource;
import com.galdelia.android.userprofile.UserProfileData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaGaldeliaAnalyticsNetworkTest {

    private static JSONObject profile(GaldeliaDatasource datasource) throws Exception {
        String json = datasource.getUserProfileData();
        return json != null ? new JSONObject(json) : new JSONObject();
    }

    @Test
    public void aPurchaseIsRecordedInTheUserProfileUnlessTheUserOptedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KaAnalyticsNetworkConfigData config = new KaAnalyticsNetworkConfigData(new JSONObject(
                "{\"name\":\"com.alvolor.galdelia\",\"enable\":1,\"configurationValue1\":\"key\",\"configurationValue2\":\"debugKey\"}"));
        KaGaldeliaAnalyticsNetwork network = new KaGaldeliaAnalyticsNetwork(config, app, false, false);
        assertNotNull(network.getGaldeliaAnalyticsInstallationId());

        HashMap<String, String> purchase = new HashMap<>();
        purchase.put("product_id", "remove_ads");
        purchase.put("currency", "USD");
        purchase.put("quantity", "1");
        purchase.put("unit_price", "2.99");
        purchase.put("purchase_data", "order-1");
        purchase.put("data_signature", "signature");
        KaEvent event = new KaEvent();
        event.evntName = KaGaldeliaAnalyticsNetwork.GALDELIA_EVENT_PURCHASE_SUCCESS;
        event.setMetricsData(purchase);

        GaldeliaDatasource datasource = new GaldeliaDatasource(app);
        network.logEvent(event);
        for (int i = 0; i < 500 && profile(datasource).optInt("iap_transaction_count") < 1; i++) Thread.sleep(10);
        assertEquals(1, profile(datasource).getInt("session_count"));
        assertEquals(1, profile(datasource).getInt("iap_transaction_count"));

        network.updateUserDidProvideConsent(false);
        network.logEvent(event);
        Thread.sleep(200);
        assertEquals(1, profile(datasource).getInt("iap_transaction_count"));
    }

    /** At start the profile opens a session, then the first activity's start asks for one again. */
    @Test
    public void anActivityStartDuringAnOpenSessionCountsNoNewSession() {
        UserProfileData profile = new UserProfileData();
        profile.resumeOrStartSession(30000);
        profile.resumeOrStartSession(30000);
        assertEquals(1, profile.getSessionCount());
    }
}
