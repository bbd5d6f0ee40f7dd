package com.alvolor.solitaireandroid.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvolor.sharedlibs.billing.RestorePurchaseAttemptEvent;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.ads.GameScreen;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayUIHelper;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The store as the app joins it: Application.onCreate starts StoreManager with the billing stand-in,
 * the game screen's no-ads button buys remove-ads, the restore popup restores purchases.
 */
@RunWith(AppTestRunner.class)
public class StoreJobsTest {

    static final String REMOVE_ADS = "com.alvolor.solitaireandroid.removeads";

    @After
    public void resetStandIn() {
        BillingStandIn.reset();
    }

    @Test
    public void storeStartQueriesProductsOwnsNothingAndAdsStayOn() throws Exception {
        GameScreen.open();

        Product removeAds = StoreManager.getInstance().getProduct(REMOVE_ADS);
        assertNotNull(removeAds.getProductDetails());
        assertTrue(IAPHistory.getBoughtIAPs().isEmpty());
        assertTrue(FeatureAvailabilityHelper.shouldShowAds());
        assertTrue(GamePlayUIHelper.getNoAdsButtonView().isShown());
    }

    @Test
    public void buyingRemoveAdsUnpaidFromTheGameScreenGrantsNothing() throws Exception {
        GameScreen.open();

        GamePlayUIHelper.getNoAdsButtonView().performClick();
        GameScreen.run(500);

        // The flow started (no "cannot start" alert) and ended unpaid.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(IAPHistory.hasBoughtIAP(REMOVE_ADS));
        assertTrue(FeatureAvailabilityHelper.shouldShowAds());
        assertTrue(ownedPurchases().isEmpty());
    }

    @Test
    public void aPaidRemoveAdsPurchaseIsRefusedByVerificationAndGrantsNothing() throws Exception {
        GameScreen.open();
        BillingStandIn.setPaid(true);

        GamePlayUIHelper.getNoAdsButtonView().performClick();
        GameScreen.run(500);

        // Paid, but the signature check with the placeholder key refuses it: not acknowledged, no grant.
        List<Purchase> owned = ownedPurchases();
        assertEquals(REMOVE_ADS, owned.get(0).getProducts().get(0));
        assertFalse(owned.get(0).isAcknowledged());
        assertFalse(IAPHistory.hasBoughtIAP(REMOVE_ADS));
        assertTrue(FeatureAvailabilityHelper.shouldShowAds());
        assertTrue(GamePlayUIHelper.getNoAdsButtonView().isShown());
    }

    @Test
    public void restoringWithNothingOwnedReportsNoRemoveAds() throws Exception {
        MainActivity activity = GameScreen.open();
        List<RestorePurchaseAttemptEvent> attempts = new ArrayList<>();
        EagerEventDispatcher.<RestorePurchaseAttemptEvent>addListener(com.alvolor.sharedlibs.R.string.event_restore_purchase_attempt,
                attempts::add);

        activity.onClickRestoreButton();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameScreen.run(500);

        assertEquals(1, attempts.size());
        assertFalse(attempts.get(0).hasRemoveAds());
        assertFalse(IAPHistory.hasBoughtIAP(REMOVE_ADS));
        assertTrue(FeatureAvailabilityHelper.shouldShowAds());
    }

    /** What the account holds, asked of the billing stand-in. */
    static List<Purchase> ownedPurchases() throws Exception {
        List<Purchase> owned = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, p) -> { }).build();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> owned.addAll(purchases));
        GameScreen.run(50);
        return owned;
    }
}
