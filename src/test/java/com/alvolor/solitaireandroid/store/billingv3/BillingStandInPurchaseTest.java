package com.alvolor.solitaireandroid.store.billingv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.solitaireandroid.store.Product;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.BillingClientListener;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.VerifyListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Buying remove-ads through the billing client: the stand-in lists the product, a purchase ends
 * cancelled (unpaid); set paid by the test, the purchase is refused by the device signature check
 * with the app's placeholder licence key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingStandInPurchaseTest {

    private static final String REMOVE_ADS = "com.alvolor.solitaireandroid.removeads";
    /** The licence key StoreManager gives the device verifier (StoreManager.mKey): a placeholder. */
    private static final String LICENCE_KEY = "YOUR_PLAY_LICENSE_KEY";

    @After
    public void resetStandIn() {
        BillingStandIn.reset();
    }

    @Test
    public void removeAdsIsListedAnUnpaidPurchaseIsCancelledAndAPaidOneFailsVerification() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BillingResult> results = new ArrayList<>();
        List<List<Purchase>> purchases = new ArrayList<>();
        BillingClientV3 client = new BillingClientV3(activity.getApplication(), new Recorder(results, purchases));

        client.initialize();
        idle();
        assertTrue(client.isInitialized());

        Product product = new Product(new JSONObject("{\"pk_id\":\"1\",\"productID\":\"" + REMOVE_ADS + "\",\"enabled\":\"1\","
                + "\"type\":\"2\",\"price\":2.99,\"originalPrice\":2.99,\"name\":\"Remove Ads\",\"eventValue\":2.99,\"order\":1,\"UALogging\":0}"));
        client.querySkuDetails(Collections.singletonList(REMOVE_ADS), BillingClient.ProductType.INAPP,
                (billingResult, result) -> product.update(result.getProductDetailsList().get(0)));
        idle();
        assertNotNull(product.getProductDetails());

        assertTrue(client.purchase(activity, product));
        idle();
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, results.get(0).getResponseCode());
        assertNull(purchases.get(0));

        BillingStandIn.setPaid(true);
        assertTrue(client.purchase(activity, product));
        idle();
        assertEquals(BillingClient.BillingResponseCode.OK, results.get(1).getResponseCode());
        Purchase purchase = purchases.get(1).get(0);
        assertEquals(REMOVE_ADS, purchase.getProducts().get(0));

        List<String> verification = new ArrayList<>();
        new DeviceVerifier(LICENCE_KEY).verify(purchase, new VerifyListener() {
            @Override
            public void onVerificationSuccess(Purchase p, PurchaseData data) {
                verification.add("success");
            }

            @Override
            public void onVerificationFailed(Purchase p, KaServerError error) {
                verification.add("failed:" + error.getErrorCode());
            }
        });
        assertEquals(Collections.singletonList("failed:" + KaServerError.UnknownError), verification);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Recorder implements BillingClientListener {
        private final List<BillingResult> results;
        private final List<List<Purchase>> purchases;

        Recorder(List<BillingResult> results, List<List<Purchase>> purchases) {
            this.results = results;
            this.purchases = purchases;
        }

        @Override
        public void onInitializationFinished() {
        }

        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseList) {
            results.add(result);
            purchases.add(purchaseList);
        }

        @Override
        public void onPurchaseError(int errorCode) {
        }

        @Override
        public void onBillingServiceDisconnected() {
        }

        @Override
        public boolean isSkuConsumable(String sku) {
            return false;
        }
    }
}
