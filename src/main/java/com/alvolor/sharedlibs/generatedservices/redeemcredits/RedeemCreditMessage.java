/*
 * Holds the title and message text for a redeemed credit; the package-private constructor leaves
 * creation to code in this package.
 */
package com.alvolor.sharedlibs.generatedservices.redeemcredits;

public class RedeemCreditMessage {
    private String title;
    private String message;
    RedeemCreditMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

}
