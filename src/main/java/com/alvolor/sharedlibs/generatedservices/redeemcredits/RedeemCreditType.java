/*
 * Lists the credit kinds together with the text the server uses for each. enumValue matches that
 * text exactly and case-sensitively and returns UNKNOWN for anything else, such as "Coin"; a null
 * argument throws NullPointerException. toString returns the same text, so enumValue(x.toString())
 * gives x back.
 */
package com.alvolor.sharedlibs.generatedservices.redeemcredits;

public enum RedeemCreditType {

    UNKNOWN("unknown"),
    COIN("coin"),
    NOADS("noAds"),
    OPTOUT("optOut"),
    ITEM("item"),
    LEVELS("levels");

    private String mName;

    RedeemCreditType(String _name) {
        mName = _name;
    }

    public static RedeemCreditType enumValue(String _enumString) {
        RedeemCreditType result = UNKNOWN;
        if (_enumString.equals("unknown")) {
            result = UNKNOWN;
        } else if (_enumString.equals("coin")) {
            result = COIN;
        } else if (_enumString.equals("noAds")) {
            result = NOADS;
        } else if (_enumString.equals("optOut")) {
            result = OPTOUT;
        } else if (_enumString.equals("item")) {
            result = ITEM;
        } else if (_enumString.equals("levels")) {
            result = LEVELS;
        }

        return result;
    }

    @Override
    public String toString() {
        return mName;
    }
}
