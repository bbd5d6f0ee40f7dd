/*
 * Runs in-app billing for the game as a singleton. It builds products from the iapProducts config
 * table, asks the billing client for their details and for owned purchases, and sends each
 * purchase through verification, consume or acknowledge, reward handling and analytics. initialize
 * must run first, since it creates the verifier and billing client that every query and purchase
 * uses. Billing results come back through the BillingClientListener callbacks. onPurchasesUpdated
 * routes each purchase by product type, and StoreManagerConfig flags decide whether rewards wait
 * for verification and where verification runs. Shared state covers the product list, the pending
 * product and payload used by analytics, and the once-per-session flag for verification failures.
 */
package com.alvolor.solitaireandroid.store;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.alvolor.sharedlibs.billing.ConsumeFailedEvent;
import com.alvolor.sharedlibs.billing.ExtraDetails;
import com.alvolor.sharedlibs.billing.PurchaseFailedEvent;
import com.alvolor.sharedlibs.billing.PurchaseResult;
import com.alvolor.sharedlibs.billing.RestorePurchaseAttemptEvent;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.GameManager;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.events.IapVerificationFailedEvent;
import com.alvolor.solitaireandroid.store.billingv3.BillingClientV3;
import com.alvolor.solitaireandroid.store.billingv3.DeviceVerifier;
import com.alvolor.solitaireandroid.store.billingv3.InAppHandler;
import com.alvolor.solitaireandroid.store.billingv3.InAppServerVerification;
import com.alvolor.solitaireandroid.store.billingv3.InAppVerifierHandler;
import com.alvolor.solitaireandroid.store.billingv3.PurchaseData;
import com.alvolor.solitaireandroid.store.billingv3.StoreManagerConfig;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.AcknowledgeListener;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.BillingClientListener;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.ConsumeListener;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.VerifyListener;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.MetricsConstants;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.uaevents.UAEventManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class StoreManager extends ManagerBase implements BillingClientListener {

    /**
     * Passed to both DeviceVerifier and InAppServerVerification in createVerifier, so it must be
     * set before initialize runs.
     */
    public static String mKey = "YOUR_PLAY_LICENSE_KEY";

    private Application application;
    /**
     * Set by purchaseProduct and read in onPurchasesUpdated to log failures; it stays set after
     * the flow ends, so a later failure is logged against the last product started.
     */
    private Product pendingProduct;
    /**
     * Once true, later verification failures with error code 310003 neither dispatch an event nor
     * revert a product; initialize sets it to false.
     */
    protected boolean mHasHandledIapVerificationFailedForSession;
    /**
     * Last payload given to purchaseProduct; logPurchaseAnalytics attaches it to every success
     * log, including purchases found by inventory queries.
     */
    private String purchasePayload;
    private boolean forceConsume = false;
    /**
     * Guards initialize so the verifier and billing client are created only on the first call.
     */
    private boolean initialized = false;
    private BillingClientV3 billingClient;
    private String pendingProductId;
    /**
     * Replaced as a whole by setupSkus; getProduct scans it, and every lookup for a purchase uses
     * only the purchase's first product ID.
     */
    private List<Product> products = new ArrayList<>();
    private InAppVerifierHandler verifierHandler;
    private boolean initializationFinished = false;
    /**
     * Set by setConfig when billing setup has not finished; onInitializationFinished then runs the
     * deferred details and inventory queries once and clears it.
     */
    private boolean inventoryQueryPending = false;
    private boolean firstPurchaseAttempt = true;
    /**
     * Set only by restorePurchase and cleared by the restorable-query callback after it dispatches
     * RestorePurchaseAttemptEvent, so other queries dispatch no event.
     */
    private boolean restoreRequested = false;
    /**
     * Holds details that arrived while products was empty; setConfig applies them each time it
     * rebuilds products.
     */
    private final List<ProductDetails> pendingProductDetails = new ArrayList<>();
    private CopyOnWriteArrayList<Purchase> unusedProductList = new CopyOnWriteArrayList<>();

    /**
     * The instance is created when the holder class is first loaded, which the JVM does lazily and
     * thread-safely.
     */
    public static StoreManager getInstance() {
        return StoreManagerSingleton.get();
    }

    private StoreManager() {
    }

    private abstract static class StoreManagerSingleton {
        private static final StoreManager instance = new StoreManager();

        static StoreManager get() {
            return instance;
        }
    }

    /**
     * Verification path for restorable products. On success it acknowledges the purchase, passing
     * sendAnalytics as acknowledgePurchaseWithData's serverVerification flag, so analytics are
     * logged after acknowledgement only when it is true, and the returned data is dropped
     * otherwise.
     */
    private void verifyPurchase(Purchase purchase, boolean serverVerification, boolean sendAnalytics) {
        verifierHandler.verifyPurchase(purchase, serverVerification, new VerifyListener() {
            @Override
            public void onVerificationSuccess(Purchase purchase, PurchaseData data) {

                if (!sendAnalytics)
                {
                    data = null;
                }
                acknowledgePurchaseWithData(purchase, sendAnalytics, data);
            }

            @Override
            public void onVerificationFailed(Purchase purchase, KaServerError error) {
                // The revert runs only when verifyBeforeReward is off, the mode in which
                // processRestorablePurchase acknowledges and rewards before verifying; any other
                // error code is ignored here.
                if (error.getErrorCode() == 310003 && !StoreManagerConfig.verifyBeforeReward()) {
                    Product p = getProduct((String) purchase.getProducts().get(0));
                    if (p != null) {
                        if (!mHasHandledIapVerificationFailedForSession) {
                            mHasHandledIapVerificationFailedForSession = true;
                            EagerEventDispatcher.dispatch(new IapVerificationFailedEvent(StoreManager.this, p));
                            InAppHandler.getInstance().revertIAPPurchase(p);
                        }
                    }
                }
            }
        });
    }

    private void acknowledgePurchase(Purchase purchase, boolean serverVerification) {
        acknowledgePurchaseWithData(purchase, serverVerification, null);
    }

    private void acknowledgePurchaseWithData(Purchase purchase, boolean serverVerification, PurchaseData data) {
        // History is recorded before the acknowledge request, so it is updated even if
        // acknowledgement later fails.
        IAPHistory.addPurchasedProduct(getProduct(((String) purchase.getProducts().get(0))));
        IAPHistory.addIAP(((String) purchase.getProducts().get(0)));

        billingClient.acknowledgePurchase(purchase, new AcknowledgeListener() {
            @Override
            public void onPurchaseAcknowledged(Purchase purchase, boolean isFromRestore) {
                try {
                    JSONObject purchaseObject = new JSONObject(purchase.getOriginalJson());
                    PurchaseResult purchaseResult = new PurchaseResult(purchaseObject);

                    Product product = StoreManager.this.getProduct(((String) purchase.getProducts().get(0)));

                    switch (product.getType()) {
                        case COIN:
                            break;
                        case CONSUMABLE:
                            break;
                        // Only restorable products get work here: they are marked processed, so
                        // automatic runs of queryRestorablePurchases skip them, and then they go
                        // to InAppHandler with the restore flag from the billing client.
                        case RESTORABLE:
                            product.isProcessed = true;
                            InAppHandler.getInstance().onRestorableProductAcknowledged(purchaseResult, product, isFromRestore);
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    // A parse or lookup failure is logged here and does not stop the analytics
                    // step below.
                    Log.e("StoreManager", "acknowledgePurchase error: " + e.getMessage(), new Exception());
                }

                // Here the flag only gates analytics; acknowledgePurchase passes true with null
                // data, so logPurchaseAnalytics logs the event but skips the transaction forward.
                if (serverVerification)
                    logPurchaseAnalytics(purchase, data);
            }

            @Override
            public void onPurchaseAcknowledgeFailed(Purchase purchase, String error) {

            }
        });
    }

    /**
     * Consumes without analytics; used when the reward is granted before verification and
     * analytics come from a separate verification call.
     */
    private void consumePurchaseOnly(Purchase purchase) {
        consumePurchase(purchase, false, null);
    }

    /**
     * On a successful consume the product goes to InAppHandler.onPurchaseConsumed and, if the flag
     * is set, analytics are logged with data; a failure is reported through ConsumeFailedEvent.
     */
    private void consumePurchase(Purchase purchase, boolean serverVerification, PurchaseData data) {
        IAPHistory.addPurchasedProduct(getProduct(((String) purchase.getProducts().get(0))));
        IAPHistory.addIAP(((String) purchase.getProducts().get(0)));

        billingClient.consumePurchase(purchase, new ConsumeListener() {
            @Override
            public void onPurchaseConsumed(Purchase purchase) {
                Product product = StoreManager.this.getProduct(((String) purchase.getProducts().get(0)));
                InAppHandler.getInstance().onPurchaseConsumed(product);
                if (serverVerification) {
                    logPurchaseAnalytics(purchase, data);
                }
            }

            @Override
            public void onPurchaseConsumeFailed(Purchase purchase, int responseCode) {
                StoreManager.this.dispatchConsumeFailed(purchase, responseCode);
            }
        });
    }

    /**
     * Builds the ID list for the inapp details query; every type except SUBSCRIPTION is included,
     * RESTORABLE among them.
     */
    private List getNonSubscriptionProductIds() {
        List nonSubscriptionProducts = new ArrayList();
        for (Product p : this.products) {
            if (!p.getType().equals(Product.ProductType.SUBSCRIPTION)) {
                nonSubscriptionProducts.add(p.getProductId());
            }
        }
        return nonSubscriptionProducts;
    }

    /**
     * With verifyBeforeReward the purchase is consumed only after a device check passes; otherwise
     * it is consumed at once and the checks run afterwards only to log or revert. Example: both
     * flags true gives a device check that consumes on success and a server check that only logs
     * analytics.
     */
    private void processConsumablePurchase(Purchase purchase) {
        if (StoreManagerConfig.verifyBeforeReward()) {
            verifyBeforeReward(purchase, false);

            // Both branches send one server check that logs analytics on success; only the
            // iapVerifyOnServer branch goes through verifyPurchaseWithCallback, so only it can
            // revert on error code 310003 when revertFakeIAP is on.
            if (StoreManagerConfig.iapVerifyOnServer()) {
                //called for analytics only
                verifyPurchaseWithCallback(purchase, false, true, true); //consume false, onServer true, log analytics true
            } else {
                verifyPurchaseOnServer(purchase);
            }

        } else {
            consumePurchaseOnly(purchase);

            // Without iapVerifyOnServer, a device check carries the revert rule and
            // verifyPurchaseOnServer separately logs analytics.
            if (StoreManagerConfig.iapVerifyOnServer()) {
                verifyPurchaseWithCallback(purchase, false, true, true);
            } else {
                //fallback verification
                verifyPurchaseWithCallback(purchase, false, false, false); //verify only (local)
                verifyPurchaseOnServer(purchase);
            }
        }
    }

    /**
     * Same shape as processConsumablePurchase, but it acknowledges instead of consuming and goes
     * through verifyPurchase, whose revert rule applies only when verifyBeforeReward is off.
     */
    private void processRestorablePurchase(Purchase purchase) {
        if (StoreManagerConfig.verifyBeforeReward()) {
            verifyPurchase(purchase, false,  false);

            if (StoreManagerConfig.iapVerifyOnServer()) {
                // On success this server check acknowledges again and then logs analytics with the
                // returned data.
                verifyPurchase(purchase, true, true); //onServer true, log analytics true
            } else {
                verifyPurchaseOnServer(purchase);
            }
        } else {
            // Acknowledged and rewarded before any check; acknowledgePurchase also logs analytics
            // with no PurchaseData, and the iapVerifyOnServer branch logs again after its own
            // acknowledgement.
            acknowledgePurchase(purchase, true);
            if (StoreManagerConfig.iapVerifyOnServer()) {
                verifyPurchase(purchase, true, true);
            } else {
                //fallback verification
                verifyPurchase(purchase, false, false); //verify only
                verifyPurchaseOnServer(purchase);
            }
        }
    }

    /**
     * Server check used for analytics alone: success logs with the returned PurchaseData, and
     * failure takes no action.
     */
    private void verifyPurchaseOnServer(Purchase purchase) {
        verifierHandler.verifyPurchase(purchase, true, new VerifyListener() {
            @Override
            public void onVerificationSuccess(Purchase purchase, PurchaseData data) {
                logPurchaseAnalytics(purchase, data);
            }

            @Override
            public void onVerificationFailed(Purchase purchase, KaServerError error) {
                error.getErrorCode();
            }
        });
    }

    /* Creates the verifier used for device and server purchase checks */
    private void createVerifier() {
        DeviceVerifier deviceVerifier = new DeviceVerifier(mKey);
        InAppServerVerification serverVerification = new InAppServerVerification(
                "com.alvolor.solitaireandroid",
                "com.alvolor.solitaireandroid",
                mKey,
                "YOUR_SERVER_VERIFICATION_KEY");
        // Must exist before any verify call; initialize creates it before the billing client and
        // before setConfig can start queries.
        verifierHandler = new InAppVerifierHandler(deviceVerifier, serverVerification);
    }

    private boolean isBillingInitialized() {
        // billingClient is created only in initialize, so calling this earlier throws a
        // NullPointerException.
        return billingClient.isInitialized();
    }

    /**
     * Logs success to AnalyticsManager and the UA event manager; the IAP-specific UA event is sent
     * only for products flagged isUALogging, while logAllIAPSuccess runs for every known product.
     */
    private void logPurchaseAnalytics(Purchase purchase, PurchaseData purchaseData) {
        Product product = this.getProduct(((String) purchase.getProducts().get(0)));
        if (product != null) {
            Log.e("StoreManager", "logPurchase : " + product.getProductId());
            // Price, localized value and currency come from the Product and its one-time offer
            // details, which need product details from querySkuDetails or the pending buffer.
            AnalyticsManager.getInstance().logIapEvent(product, product.getProductId(), MetricsConstants.Status.SUCCESS,
                    true, purchase.getOrderId(), purchase.getPurchaseToken(), purchasePayload,
                    product.getDollarPrice() + "", product.getLocalizedValue(),
                    product.getProductDetails().getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
                    "", "", "", purchase.getOriginalJson());

            if (product.isUALogging()) {
                GameManager.getInstance().getUaEventManager().logIAPSuccess(UAEventManager.UAIAPProductType.IAP);
            }

            GameManager.getInstance().getUaEventManager().logAllIAPSuccess(UAEventManager.UAIAPProductType.IAP);
        } else {
            // An unknown product ID gets an error log and skips all success analytics, though the
            // transaction forward below can still run.
            Log.e("StoreManager", "logPurchase : null product");
            KaErrorLog.getSharedInstance().logError("OnPurchaseConsumedError", "Product null");
        }

        // The transaction is forwarded only when verification returned data with a nonzero
        // purchaseType; calls with null data, such as those from acknowledgePurchase, skip it.
        if (purchaseData != null && purchaseData.purchaseType != 0) {
            AnalyticsManager.getInstance().logTransactionToGaldelia(purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    private void dispatchConsumeFailed(Purchase purchase, int responseCode) {
        // Only the response code reaches the event; the purchase is not included.
        EagerEventDispatcher.dispatch(new ConsumeFailedEvent(responseCode, null));
    }

    private void querySkuDetails() {
        billingClient.querySkuDetails(getNonSubscriptionProductIds(), "inapp", new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // An empty result leaves products and the buffer unchanged.
                if (queryProductDetailsResult.getProductDetailsList().isEmpty()) {
                    return;
                }
                // Details that arrive before setupSkus fills products are buffered so setConfig
                // can apply them later.
                if (products == null || products.isEmpty()) {
                    pendingProductDetails.addAll(queryProductDetailsResult.getProductDetailsList());
                } else {
                    updateProductsFromDetails(queryProductDetailsResult.getProductDetailsList());
                }
            }
        });
    }

    /**
     * Null entries and details whose ID matches no configured product are skipped.
     */
    private void updateProductsFromDetails(List<ProductDetails> productDetailsList) {
        for (ProductDetails details : productDetailsList) {
            if (details == null) {
                continue;
            }
            Product product = getProduct(details.getProductId());

            if (product != null) {
                product.update(details);
            }
        }
    }

    /**
     * Consumes on successful verification and logs no analytics; queryInAppInventory passes its
     * income flag here, so income true means server verification.
     */
    private void verifyBeforeReward(Purchase purchase, boolean serverVerification) {
        // serverVerification decides whether server or device verification is used
        verifyPurchaseWithCallback(purchase, true, serverVerification, false);
    }

    /**
     * consumeOnSuccess picks consume or log-only; sendAnalytics also becomes consumePurchase's
     * serverVerification flag, so it gates analytics after consumption too. With both false,
     * success does nothing and only the failure rule applies.
     */
    private void verifyPurchaseWithCallback(Purchase purchase, boolean consumeOnSuccess, boolean serverVerification, boolean sendAnalytics) {
        verifierHandler.verifyPurchase(purchase, serverVerification, new VerifyListener() {
            @Override
            public void onVerificationSuccess(Purchase purchase, PurchaseData data) {
                if (consumeOnSuccess) {
                    consumePurchase(purchase, sendAnalytics, data);
                } else if (sendAnalytics) {
                    logPurchaseAnalytics(purchase, data);
                }
            }

            @Override
            public void onVerificationFailed(Purchase purchase, KaServerError error) {
                // Unlike verifyPurchase, this revert depends on revertFakeIAP rather than on
                // verifyBeforeReward.
                if (error.getErrorCode() == 310003 && StoreManagerConfig.revertFakeIAP()) {

                    Product p = getProduct(((String) purchase.getProducts().get(0)));
                    if (p != null) {
                        if (!mHasHandledIapVerificationFailedForSession) {
                            // Handle a failed verification only once per session
                            mHasHandledIapVerificationFailedForSession = true;
                            EagerEventDispatcher.dispatch(new IapVerificationFailedEvent(StoreManager.this, p));
                            InAppHandler.getInstance().revertIAPPurchase(p);
                        }
                    }
                }
            }
        });
    }

    /* Builds the product list from the iapProducts config table */
    public void setupSkus() {

        // Each row of the table, keyed by pk_id, becomes one Product; a row that throws while
        // being parsed is logged and skipped.
        JSONObject products = ConfigManager.getInstance().getJsonTable("iapProducts", "pk_id");
        Iterator<String> iter = products.keys();
        List tempProducts = new ArrayList();

        while (iter.hasNext()) {
            try {
                JSONObject product = products.getJSONObject(iter.next());
                tempProducts.add(new Product(product));
            } catch (Exception e) {
                Log.e("yay", Log.getStackTraceString(e));
            }
        }

        // Products are rebuilt as new objects, so details applied to the old list are gone until
        // setConfig reapplies the buffer or a later details query runs.
        this.products = tempProducts;
    }

    /* Exposes the list of products to other classes */
    public List<Product> getProducts() {
        // Returns the live list held by the manager, not a copy.
        return this.products;
    }

    /* Queries the billing client for unconsumed IAPs */
    public void queryInAppInventory() {
        queryInAppInventory(false);
    }


    /**
     * Re-verifies every listed purchase whose product is COIN or CONSUMABLE, consuming each that
     * passes; income picks server over device verification, and unknown product IDs are skipped.
     */
    public void queryInAppInventory(final boolean income) {
        billingClient.queryIAPPurchaseHistoryAsync(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                for (Purchase purchase : list) {

                    Product product = getProduct(((String) purchase.getProducts().get(0)));

                    if (product != null) {
                        if (product.getType().equals(Product.ProductType.COIN) ||
                                product.getType().equals(Product.ProductType.CONSUMABLE)) {
                            verifyBeforeReward(purchase, income);
                        }
                    }
                }
            }
        });
    }

    public void queryRestorablePurchases() {
        queryRestorablePurchases(false);
    }

    /* Queries owned purchases and verifies restorable ones that still need processing */
    public void queryRestorablePurchases(final boolean isTriggeredManually) {
        final ExtraDetails extraDetails = new ExtraDetails();
        extraDetails.triggeredManually = isTriggeredManually;

        // The restore event reports whether the removeads product appears among the listed
        // purchases.
        billingClient.queryIAPPurchaseHistoryAsync((billingResult, list) -> {
            boolean hasRemoveAds = false;

            for (Purchase purchase : list) {

                Product product = getProduct(((String) purchase.getProducts().get(0)));

                if (product == null) {
                    continue;
                }

                // hasRemoveAds is set for this ID whatever its product type.
                if (product.getProductId().equals("com.alvolor.solitaireandroid.removeads")) {
                    hasRemoveAds = true;
                }

                if (product.getType().equals(Product.ProductType.RESTORABLE)) {
                    // Manual runs re-verify every restorable purchase; automatic runs skip
                    // products already marked isProcessed by an acknowledgement.
                    if (isTriggeredManually || !product.isProcessed) {
                        verifyPurchase(purchase,false,  false);
                    }
                }
            }

            // restorePurchase reaches this through queryAllInventories, which passes false, so the
            // event's triggeredManually is false on that path.
            if (restoreRequested) {
                restoreRequested = false;

                EagerEventDispatcher.dispatch(new RestorePurchaseAttemptEvent(StoreManager.this,
                        hasRemoveAds, extraDetails));
            }
        });
    }

    public void restorePurchase() {
        // The flag is set before the query so the callback sees it whenever it runs.
        restoreRequested = true; //dispatch event after querying
        queryAllInventories(false);
    }

    /**
     * income reaches only the consumable query; the restorable query always runs as not triggered
     * manually.
     */
    public void queryAllInventories(boolean income) {
        queryInAppInventory(income);
        queryRestorablePurchases();
    }

    /* Reloads the store config and products */
    public void setConfig() {
        // Config flags are reloaded before products, so later purchase processing reads the
        // current verifyBeforeReward and server settings.
        StoreManagerConfig.initializeConfig();
        setupSkus();

        if (pendingProductDetails != null && !pendingProductDetails.isEmpty()) {
            updateProductsFromDetails(pendingProductDetails);
        }

        // Until billing setup finishes, the queries are deferred to onInitializationFinished and
        // not sent to the billing client.
        if (!initializationFinished) {
            inventoryQueryPending = true;
            return;
        }

        querySkuDetails();
        queryAllInventories(false);
    }

    /**
     * Initialize API and setup IAP SDK, server and products
     *
     * @param application the Application instance
     */
    public void initialize(Application application) {
        // Repeat calls return at once, so the application, verifier and billing client are set up
        // only once.
        if (initialized) {
            return;
        }

        initialized = true;
        this.application = application;
        // The verifier and billing client must exist before setConfig, which may query through
        // them.
        createVerifier();
        billingClient = new BillingClientV3(application, this);
        billingClient.initialize();

        mHasHandledIapVerificationFailedForSession = false;

        // If billing setup has not finished yet, setConfig only loads products and defers its
        // queries.
        setConfig();
    }

    /**
     * Queries all inventories when the activity starts
     *
     * @param activity the current Activity
     */
    public void onStart(Activity activity) {
        // Runs both inventory queries, the restorable one in automatic mode.
        queryAllInventories(false);
    }

    /**
     * Starts a purchase flow from Google Play
     *
     * @param activity  the current Activity
     * @param productId the Product ID from the Play Console
     * @param payload   the payload string to be included in analytics
     * @return false if the API is not initialized or the product or its details are not available
     */
    public boolean purchaseProduct(Activity activity, String productId, String payload) {
        // Returns before touching product state when billing is not ready.
        if (!isBillingInitialized()) {
            return false;
        }

        // Stored before the checks below, so a later PurchaseFailedEvent names this ID even if
        // this call returned false.
        this.pendingProductId = productId;
        firstPurchaseAttempt = false;
        //grab the product and store that so we can add information to analytics after purchase is completed
        this.pendingProduct = getProduct(productId);

        if (this.pendingProduct == null) {
            return false;
        }

        if (this.pendingProduct.getProductDetails() == null) {
            return false;
        }

        // The payload is stored only for a flow that actually starts, and every success log reuses
        // it until the next purchase.
        purchasePayload = payload;
        billingClient.purchase(activity, this.pendingProduct);
        // The attempt is logged after the flow is launched, with "NA" for order ID and token since
        // no purchase exists yet.
        AnalyticsManager.getInstance().logIapEvent(this.pendingProduct, this.pendingProduct.getProductId(),
                MetricsConstants.Status.ATTEMPT, false, "NA", "NA", purchasePayload, this.pendingProduct.getDollarPrice() + "",
                this.pendingProduct.getLocalizedValue(),
                this.pendingProduct.getProductDetails().getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), "", "", "", "");
        return true;
    }

    /* Always leaves force consume off */
    public void setForceConsume(final boolean isForceConsume) {
        forceConsume = false;
    }

    /**
     * Get a Product by Product ID
     *
     * @param productId of product
     * @return the Product object, or null if not available
     */
    @Nullable
    public Product getProduct(String productId) {
        // productId must not be null, since equals is called on it; the first product with a
        // matching ID wins.
        for (Product product : this.products) {
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }

        return null;
    }

    @Override
    public boolean isSkuConsumable(String sku) {
        Product product = this.getProduct(sku);

        if (product == null) {
            return false;
        }

        // Only COIN returns true; CONSUMABLE and every other type return false.
        return product.getType() == Product.ProductType.COIN;
    }

    /**
     * Plain constants; onPurchasesUpdated compares against BillingClient.BillingResponseCode
     * instead.
     */
    public class ResponseCodes {
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int USER_CANCELED = 1;
        public static final int OK = 0;
        public static final int ACCOUNT_ERROR = 2;
        public static final int SERVICE_NOT_CONNECTED = 10000;
        public static final int EXCEPTION = 10001;
        public static final int WRONG_SIGNATURE = 10002;
        public static final int NULL_INTENT = 10003;
    }

    @Override
    protected void onConfigUpdated() {
        // A config update rebuilds products and, once billing is ready, requeries details and
        // inventories.
        setConfig();
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onInitializationFinished() {
        //let the manager know we're done and we can make api calls now.
        this.initializationFinished = true;
        // setConfig left this set if it ran before setup finished; clearing it runs the deferred
        // queries only once.
        if (this.inventoryQueryPending) {
            this.inventoryQueryPending = false;
            querySkuDetails();
            this.queryAllInventories(false);
        }
    }

    @Override
    public void onPurchaseError(int responseCode) {
        // Names the last product requested through purchaseProduct.
        EagerEventDispatcher.dispatch(new PurchaseFailedEvent(responseCode, null, this.pendingProductId));
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Handle the result
        int responseCode = billingResult.getResponseCode();

        //process code for failed
        if (responseCode != 0) {
            // Every nonzero code, including user cancel and already owned, is logged as FAILED
            // against the pending product.
            if (this.pendingProduct != null) {
                AnalyticsManager.getInstance().logIapEvent(this.pendingProduct, this.pendingProduct.getProductId(), MetricsConstants.Status.FAILED, false, "NA", "NA",
                        purchasePayload, this.pendingProduct.getDollarPrice() + "", this.pendingProduct.getLocalizedValue(),
                        this.pendingProduct.getProductDetails().getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
                        billingResult.toString(), "", "", "");
            }
        }

        // Only OK results are processed; a type outside the switch, such as SUBSCRIPTION, is left
        // unhandled.
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Only the first product ID of each purchase is used to find its Product.
                    String productId = (String) purchase.getProducts().get(0);
                    Product product = getProduct(productId);
                    if (product != null) {
                        switch (product.getType()) {
                            case COIN:
                            case CONSUMABLE:
                                processConsumablePurchase(purchase);
                                break;
                            case RESTORABLE:
                                processRestorablePurchase(purchase);
                                break;
                        }
                    } else {
                        Log.e("StoreManager", productId + " null");
                    }
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item is not processed here; the inventory queries pick the owned
            // purchase up instead.
            queryAllInventories(false);
        }
    }
}
