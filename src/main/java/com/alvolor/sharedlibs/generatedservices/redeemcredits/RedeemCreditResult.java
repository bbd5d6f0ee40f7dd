package com.alvolor.sharedlibs.generatedservices.redeemcredits;

/**
 * One credit granted by RedeemCreditsChecker: its type, amount and the message shown for it.
 */
public class RedeemCreditResult {
    public RedeemCreditType creditType;
    public int credit;
    public RedeemCreditMessage redeemCreditMessage;
}
