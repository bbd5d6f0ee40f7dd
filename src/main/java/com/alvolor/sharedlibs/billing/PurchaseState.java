package com.alvolor.sharedlibs.billing;

/**
 * State of a purchase as the store reports it in "purchaseState".
 */
public enum PurchaseState {
  PURCHASED(0),
  CANCELED(1),
  PENDING(2),
  UNKNOWN(-1);

  private final int value;

  PurchaseState(int value) {
    this.value = value;
  }

  /**
   * An unknown number gives UNKNOWN.
   */
  public static PurchaseState fromInt(int value) {
    for (PurchaseState state : values()) {
      if (state.value == value) {
        return state;
      }
    }
    return UNKNOWN;
  }
}
