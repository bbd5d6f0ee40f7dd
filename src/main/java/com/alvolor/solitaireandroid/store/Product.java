/*
 * Holds one store product as configured in a JSON record, later merged with Google Play Billing
 * details that supply the local price. The constructor reads the configured fields and throws
 * JSONException if any required key is missing. update() then attaches the ProductDetails and
 * fills the local price fields, which stay null or 0 until it runs. The PurchasableItemInterface
 * methods expose the same data through the shared purchasable-item interface.
 */
package com.alvolor.solitaireandroid.store;

import com.android.billingclient.api.ProductDetails;
import com.alvolor.solitaireandroid.store.billingv3.enums.PurchasableItemType;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.PurchasableItemInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements PurchasableItemInterface {
    private String id;
    private String productId;
    private double dollarPrice;
    private double eventValue;
    private String name;
    private ProductType type;
    private double originalPrice;
    private String localizedValue;
    private ProductDetails productDetails;
    private int order;
    private boolean uaLogging;
    private boolean enabled;

    //BILLINGv3
    private String localPrice;
    private long priceInMicros;
    public boolean isProcessed;

    public Product(JSONObject productData) throws JSONException {
        this.id = productData.getString("pk_id");
        this.productId = productData.getString("productID");
        // The product counts as enabled only when the stored string is exactly "1".
        this.enabled = productData.getString("enabled").equals("1");
        // Only "2" is mapped, to RESTORABLE, and any other value leaves type null.
        switch(productData.getString("type")) {
            case "2":
                type = ProductType.RESTORABLE;
                break;
        }
        this.dollarPrice = productData.getDouble("price");
        this.originalPrice = productData.getDouble("originalPrice");
        this.name = productData.getString("name");
        this.eventValue = productData.getDouble("eventValue");
        this.order = productData.getInt("order");
        // UALogging is read as an int, and only 1 turns logging on.
        this.uaLogging = productData.getInt("UALogging") == 1 ? true : false;
    }

    /**
     * Each type carries a number from 1 to 5, returned by getValue(), but the constructor matches
     * the raw string instead of using these numbers.
     */
    public enum ProductType {
        COIN(1),
        RESTORABLE(2),
        SUBSCRIPTION(3),
        CONSUMABLE(4),
        REWARDED(5);

        private int value;
        ProductType(int value){
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    public ProductType getType()
    {
        return type;
    }

    public double getDollarPrice()
    {
        return this.dollarPrice;
    }

    public double getEventValue()
    {
        return eventValue;
    }

    public String getId()
    {
        return this.id;
    }

    public String getLocalPrice()
    {
        return localPrice;
    }

    public String getLocalizedValue() {
        return localizedValue;
    }

    public int getOrder()
    {   return order;    }

    public double getOriginalPrice()
    {
        return originalPrice;
    }

    public long getPriceInMicros() {
        return priceInMicros;
    }

    public ProductDetails getProductDetails()
    {
        return productDetails;
    }

    public boolean isUALogging() {
        return uaLogging;
    }

    /**
     * Expects the details of a one-time purchase, because the price is taken from its one-time
     * offer. localizedValue keeps only whole currency units, truncated toward zero; for example,
     * 4,990,000 micros gives "4".
     */
    public void update(ProductDetails productDetails) {
        this.productDetails = productDetails;
        this.localPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        this.priceInMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();

        localizedValue = "" + (priceInMicros / 1000000L);
    }

    //PurchasableItemInterface implementation
    @Override
    public double getPrice() { return dollarPrice; }

    @Override
    public String getProductId() { return productId; }

    @Override
    public String getName() { return name; }

    @Override
    public String getLocalizationID() { return ""; }

    @Override
    public PurchasableItemType getPurchasableType() {
        return PurchasableItemType.IAP;
    }

    @Override
    public boolean isEnabled() { return enabled; }
}
