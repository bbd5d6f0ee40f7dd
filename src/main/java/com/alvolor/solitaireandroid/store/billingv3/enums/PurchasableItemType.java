/*
 * Maps integer item type codes to constants: 1 is IAP, and any other code, including 99, becomes
 * UNKNOWN.
 */
package com.alvolor.solitaireandroid.store.billingv3.enums;

public enum PurchasableItemType
{
    IAP(1),
    UNKNOWN(99)
    ;

    private final int value;

    PurchasableItemType(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    public static PurchasableItemType getItemType(int value){
        switch (value){
            case 1:
                return IAP;
            default:
                return UNKNOWN;
        }
    }
}
