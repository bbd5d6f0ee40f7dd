// Stand-in for Google Play Billing (com.android.billingclient:billing): only the members the app calls; it connects, lists the products asked for, owns nothing and answers a purchase as not paid.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
