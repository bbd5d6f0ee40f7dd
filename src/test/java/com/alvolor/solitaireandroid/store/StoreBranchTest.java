package com.alvolor.solitaireandroid.store;

import static com.alvolor.solitaireandroid.store.StoreJobsTest.REMOVE_ADS;
import static com.alvolor.solitaireandroid.store.StoreJobsTest.ownedPurchases;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.billing.RestorePurchaseAttemptEvent;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.ads.GameScreen;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store's branches: verification before the reward (shipped config) or after it
 * (GameConfig.iapVerifyBeforeRewardUser = 0, read by StoreManagerConfig), and the acknowledge result.
 */
@RunWith(AppTestRunner.class)
public class StoreBranchTest {

    @After
    public void reset() {
        BillingStandIn.reset();
        IAPHistory.clearIAPHistory();
        UserDataManager.getInstance().deactivateNoAds();
    }

    @Test
    public void verifyBeforeRewardARestoredUnverifiedRemoveAdsIsFoundButNotGranted() throws Exception {
        MainActivity activity = GameScreen.open();
        verifyBeforeReward(true);
        BillingStandIn.setPaid(true);
        StoreManager.getInstance().purchaseProduct(activity, REMOVE_ADS, "GameScreen");
        GameScreen.run(500);
        List<RestorePurchaseAttemptEvent> attempts = new ArrayList<>();
        EagerEventDispatcher.<RestorePurchaseAttemptEvent>addListener(com.alvolor.sharedlibs.R.string.event_restore_purchase_attempt,
                attempts::add);

        StoreManager.getInstance().restorePurchase();
        GameScreen.run(500);

        assertTrue(attempts.get(0).hasRemoveAds());
        assertFalse(ownedPurchases().get(0).isAcknowledged());
        assertFalse(IAPHistory.hasBoughtIAP(REMOVE_ADS));
        assertFalse(UserDataManager.getInstance().getHasNoAds());
        assertTrue(FeatureAvailabilityHelper.shouldShowAds());
    }

    @Test
    public void verifyAfterRewardGrantsOnAcknowledgeBeforeTheCheck() throws Exception {
        MainActivity activity = GameScreen.open();
        verifyBeforeReward(false);
        BillingStandIn.setPaid(true);

        StoreManager.getInstance().purchaseProduct(activity, REMOVE_ADS, "GameScreen");
        GameScreen.run(500);

        assertTrue(ownedPurchases().get(0).isAcknowledged());
        assertTrue(StoreManager.getInstance().getProduct(REMOVE_ADS).isProcessed);
        assertTrue(IAPHistory.hasBoughtIAP(REMOVE_ADS));
        assertTrue(UserDataManager.getInstance().getHasNoAds());
        assertFalse(FeatureAvailabilityHelper.shouldShowAds());
    }

    @Test
    public void aFailedAcknowledgeLeavesTheProductUnprocessedAndNoAdsOff() throws Exception {
        GameScreen.open();
        verifyBeforeReward(false);
        // A purchase the account does not hold: the billing client refuses to acknowledge it.
        Purchase notOwned = new Purchase(new JSONObject().put("productId", REMOVE_ADS).put("purchaseToken", "not-owned")
                .put("purchaseState", 0).put("acknowledged", false).toString(), "");

        StoreManager.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(notOwned));
        GameScreen.run(500);

        assertFalse(StoreManager.getInstance().getProduct(REMOVE_ADS).isProcessed);
        assertFalse(UserDataManager.getInstance().getHasNoAds());
        List<Purchase> owned = ownedPurchases();
        assertEquals(owned.isEmpty() ? "" : owned.get(0).getOriginalJson(), 0, owned.size());
    }

    /** Statics outlive a test here, so each test sets the flag it runs with. */
    private static void verifyBeforeReward(boolean before) throws Exception {
        ConfigManager.getInstance().getJsonEntry("GameConfig", "iapVerifyBeforeRewardUser").put("value", before ? 1 : 0);
        StoreManager.getInstance().setConfig();
        GameScreen.run(200);
    }
}
