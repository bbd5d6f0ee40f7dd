/*
 * Wraps the Play Billing client for the store. The constructor builds a client that accepts
 * pending one-time purchases, reconnects on its own and sends purchase updates to
 * onPurchasesUpdated, which passes them to the shared BillingClientListener. initialize opens the
 * connection; its callbacks set the connecting and initialized flags and notify that same
 * listener. A purchase starts with purchase, its outcome arrives later through onPurchasesUpdated,
 * and callers then acknowledge or consume it through per-call listeners. Queries for owned in-app
 * purchases and product details hand their results straight to the caller's listener.
 */
package com.alvolor.solitaireandroid.store.billingv3;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.alvolor.sharedlibs.billing.ExtraDetails;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.store.Product;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.AcknowledgeListener;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.BillingClientListener;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.ConsumeListener;

import java.util.List;

public class BillingClientV3 implements PurchasesUpdatedListener
{
    /**
     * Built once in the constructor and used by every call, so all requests share one connection.
     */
    private BillingClient billingClient;
    /**
     * Receives setup, disconnect and purchase-update callbacks; acknowledge and consume report to
     * their own per-call listeners instead.
     */
    private final BillingClientListener listener;

    private final Context context;

    /**
     * Set from the start of startConnection until setup finishes; with initialized it stops
     * initialize from opening a second connection.
     */
    private boolean connecting = false;
    private boolean initialized = false;

    public BillingClientV3(final Context context, BillingClientListener listener)
    {
        this.listener = listener;
        this.context = context;
        // With pending purchases enabled, a one-time purchase that is not yet paid arrives in
        // PENDING state rather than PURCHASED.
        this.billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this::onPurchasesUpdated)
                .enableAutoServiceReconnection()
                .build();
    }



    /**
     * Only a PURCHASED purchase is acknowledged. If it is already acknowledged, the listener gets
     * true without a request; after a successful request it gets false. A PENDING purchase fails
     * at once with "Purchase state : " followed by its state number.
     */
    public void acknowledgePurchase(final Purchase purchase, final AcknowledgeListener listener)
    {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            if (purchase.isAcknowledged()) {
                listener.onPurchaseAcknowledged(purchase, true);
            }
            else {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Any response other than OK is reported as "Code : " followed by the
                        // numeric response code.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.onPurchaseAcknowledged(purchase, false);
                        }
                        else
                            listener.onPurchaseAcknowledgeFailed(purchase, "Code : " + billingResult.getResponseCode());
                    }
                });
            }
        }
        else
            listener.onPurchaseAcknowledgeFailed(purchase, "Purchase state : "
                    + purchase.getPurchaseState());
    }

    /**
     * Consumes by purchase token, which lets a one-time product be bought again. OK goes to
     * onPurchaseConsumed, any other code except SERVICE_DISCONNECTED goes to
     * onPurchaseConsumeFailed with the raw code.
     */
    public void consumePurchase(final Purchase purchase, final ConsumeListener listener)
    {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    listener.onPurchaseConsumed(purchase);
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                {
                    // Service disconnected: no failure is reported to the listener.
                }
                else
                {
                    listener.onPurchaseConsumeFailed(purchase, billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Does nothing while an attempt is in progress or after setup has finished, so calling it
     * repeatedly is harmless.
     */
    public void initialize()
    {
        if (!connecting && !initialized) {
            connecting = true;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the flag makes isInitialized report the lost connection until setup
                    // finishes again.
                    initialized = false;
                    listener.onBillingServiceDisconnected();
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    initialized = true;
                    connecting = false;
                    listener.onInitializationFinished();
                }
            });
        }
    }

    /**
     * Reflects the last setup or disconnect callback, not a live check of the connection.
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    //-----------------------------
    // PURCHASE UPDATED LISTENER
    //-----------------------------

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.e("BillingV3", "onPurchasesUpdated : " + billingResult.getResponseCode());
        // purchases may be null, so the listener must check the result code before reading the
        // list.
        listener.onPurchasesUpdated(billingResult, purchases);
    }


    //-----------------------------
    // PURCHASE PRODUCT
    //-----------------------------
    public boolean purchase(Activity gameActivity, Product product)
    {
        // Details must already be stored on the Product from a querySkuDetails response; without
        // them no flow is launched and the method returns false.
        ProductDetails productDetails = product.getProductDetails();
        if (productDetails == null)
            return false;

        // A single entry, so each billing flow buys exactly one product.
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        // OK only means the purchase screen was launched; whether the user paid is reported later
        // through onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(gameActivity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            return false;
        } else {
            return true;
        }
    }

    //-----------------------------
    // API CALLS
    //-----------------------------
    public void queryIAPPurchaseHistoryAsync(PurchasesResponseListener listener)
    {
        // Returns the in-app purchases the user currently owns, including ones not yet
        // acknowledged or consumed, to the given listener.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), listener);
    }

    public void querySkuDetails(List<String> productIds, String type, ProductDetailsResponseListener productDetailsResponseListener)
    {
        // Sends one request per id, so the listener is called once per id: three ids give three
        // separate responses, each for a single product. An empty list sends nothing and the
        // listener is never called.
        for (String productId : productIds) {
            ImmutableList productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(type)
                            .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
        }
    }


    //-----------------------------
    // ACKNOWLEDGE WITH EXTRA DETAILS
    //-----------------------------
    public void acknowledgePurchase(boolean isServerVerificationValid, final Purchase purchase, ExtraDetails extraDetails, AcknowledgeListener listener)
    {
        // Follows the same steps and messages as the two-argument acknowledgePurchase: only a
        // PURCHASED purchase proceeds, an already acknowledged one reports true without a request,
        // and a new acknowledgement reports false.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            if (purchase.isAcknowledged()) {
                listener.onPurchaseAcknowledged(purchase, true);
            }
            else {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.onPurchaseAcknowledged(purchase, false);
                        }
                        else
                            listener.onPurchaseAcknowledgeFailed(purchase, "Code : " + billingResult.getResponseCode());
                    }
                });
            }
        }
        else
            listener.onPurchaseAcknowledgeFailed(purchase, "Purchase state : "
                    + purchase.getPurchaseState());
    }
}
