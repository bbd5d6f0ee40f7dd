/*
 * Purchase details whose unset Integer fields are read as fixed ints.
 */
package com.alvolor.sharedlibs.billing;

public class ExtraDetails {
	  public String purchaseType = "";
	  public boolean triggeredManually;
	  private Integer billingPurchaseType;
	  private Integer paymentState;

	  public int getBillingPurchaseType() {
	    // Unset reads as 0.
	    if (billingPurchaseType == null) {
	      return 0;
	    }
	    return billingPurchaseType;
	  }

	  public int getPaymentState() {
	    // Unset reads as -1.
	    if (paymentState == null) {
	      return -1;
	    }
	    return paymentState;
	  }

	  public void setBillingPurchaseType(Integer billingPurchaseType) {
	    this.billingPurchaseType = billingPurchaseType;
	  }

	  public void setPaymentState(Integer paymentState) {
	    this.paymentState = paymentState;
	  }
}
