/*
 * Keeps the set of product ids the player has bought and the running total they have spent, and
 * persists both through UserDataManager. A single lazily created instance holds a sorted,
 * thread-safe set. initialize() loads the saved set through update(), and addIAP and
 * clearIAPHistory write the whole set back through getJSON() after each change. initialize() must
 * run before any method that uses userDataManager, because that field is null until then.
 */
package com.alvolor.solitaireandroid.store;

import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.save.JsonIO;
import com.alvolor.solitaireandroid.system.UserDataManager;

import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPHistory implements JsonIO {
    private ConcurrentSkipListSet<String> boughtIAPs = new ConcurrentSkipListSet<>();
    private static String dataKey = "data";

    private UserDataManager userDataManager;

    /**
     * The nested holder class creates the instance on the first call to getInstance(). JVM class
     * initialization ensures this happens only once, even when calls arrive concurrently.
     */
    private abstract static class IAPHistorySingleton
    {
        private static final IAPHistory instance = new IAPHistory();

        static IAPHistory getInstance() {
            return instance;
        }
    }

    private IAPHistory()
    {

    }

    public void initialize() {
        userDataManager = UserDataManager.getInstance();

        JSONObject boughtIAPsJSONObject = userDataManager.loadPurchaseHistory();
        update(boughtIAPsJSONObject);
    }

    public static void addIAP(String productId) {
        IAPHistory iapHistory = IAPHistory.getInstance();

        // A product that is already recorded returns here, so a repeat call neither changes the
        // set nor saves again.
        if (iapHistory.boughtIAPs.contains(productId) == true) {
            return;
        }

        iapHistory.boughtIAPs.add(productId);
        iapHistory.userDataManager.savePurchaseHistory(iapHistory.getJSON());
    }

    public static void addPurchasedProduct(@Nullable final Product product)
    {
        // A restorable product that was already bought is not counted again.

        if (product != null)
        {
            // Counts every purchase except a restorable one whose id is already in the set, and a
            // product with no type is also counted. Because calling addIAP first would make a
            // first restorable purchase look like a repeat, this method must run before addIAP.
            // For example, a stored total of 4.99 plus a price of 1.99 stores 6.98.
            if (product.getType() != Product.ProductType.RESTORABLE || !hasBoughtIAP(product.getProductId()))
            {
                float totalPurchaseAmount = getInstance().userDataManager.getTotalPurchaseValue()
                        + (float) product.getDollarPrice();
                getInstance().userDataManager.setTotalPurchasedAmount(totalPurchaseAmount);
            }
        }
    }

    public static void clearIAPHistory() {
        IAPHistory iapHistory = IAPHistory.getInstance();
        iapHistory.boughtIAPs.clear();
        iapHistory.userDataManager.savePurchaseHistory(iapHistory.getJSON());

        iapHistory.userDataManager.setTotalPurchasedAmount(0f);
    }

    /**
     * Returns the live set, not a copy, and changes made through it are not saved.
     */
    public static ConcurrentSkipListSet<String> getBoughtIAPs() {
        return IAPHistory.getInstance().boughtIAPs;
    }

    public static IAPHistory getInstance() {
        return IAPHistorySingleton.getInstance();
    }

    public static float getTotalPurchaseValue()
    {
        float totalPurchaseValue = getInstance().userDataManager.getTotalPurchaseValue();
        return totalPurchaseValue;
    }

    public static boolean hasBoughtIAP(String productId) {
        return IAPHistory.getInstance().boughtIAPs.contains(productId);
    }

    @Override
    public void update(JSONObject json) {
        // A null object, or one without "data", leaves the current set untouched, while a
        // malformed array empties it.
        if (json != null && json.has(dataKey) == true) {
            try {
                ConcurrentSkipListSet<String> newSet = new ConcurrentSkipListSet<>();
                JSONArray arr = json.getJSONArray(dataKey);
                for (int i = 0; i < arr.length(); i++) {
                    String id = arr.getString(i);
                    newSet.add(id);
                }
                // The new set is filled separately and swapped in whole, so readers never see a
                // half-loaded set.
                this.boughtIAPs = newSet;
            } catch (JSONException e) {
                this.boughtIAPs = new ConcurrentSkipListSet<String>();
            }
        }
    }

    @Override
    public JSONObject getJSON() {
        JSONArray jArray = new JSONArray();
        for (String bought : this.boughtIAPs) {
            jArray.put(bought);
        }
        try {
            JSONObject json = new JSONObject();
            json.put(dataKey, jArray);
            return json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
