package com.android.billingclient.api;

/**
 * Test-only control of the Play Billing stand-in (stubs/): lets a test make purchase flows paid.
 * Nothing outside src/test can do this.
 */
public final class BillingStandIn {

    private BillingStandIn() {
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    /** Back to the stand-in's normal state: unpaid, nothing owned. */
    public static void reset() {
        BillingClient.paid = false;
        BillingClient.owned.clear();
    }
}
