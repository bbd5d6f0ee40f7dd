/*
 * Chooses the title and text for a redeemed credit from its type and amount. The title stays
 * "Thank You" except for a coin credit of zero or less, which gets the apology title and text.
 * Coin and level amounts use the device locale, and ITEM shows the bare amount as text (5 gives
 * "5"). NOADS and OPTOUT ignore the amount, and UNKNOWN falls to the default with an empty
 * message.
 */
package com.alvolor.sharedlibs.generatedservices.redeemcredits;

import java.util.Locale;

public class RedeemCreditMessageBuilder {
    public static RedeemCreditMessage getRedeemMessage(RedeemCreditType _creditType,
                                                       int _amount) {
        String title = "Thank You";
        String message = "";
        switch (_creditType){
            case COIN:
                if(_amount > 0){
                    message = "You have just received " + String.format( Locale.getDefault(),"%d coins.", _amount);
                }else{
                    title = "Sorry";
                    message = "Sorry, we had a bug that gave too many coins. We've now fixed the bug and removed the coins. As a thank you for being a loyal fan, we've given you a bunch of coins as well!";
                }
                break;

            case NOADS:
                message = "You have just received the \"No Ads\" feature.";
                break;

            case OPTOUT:
                message = "You are now opted out! Please restart the app for the changes to take effect.";
                break;

            case LEVELS:
                message = String.format(Locale.getDefault(),"You just unlocked Level %d.", _amount);
                break;

            case ITEM:
                message = String.format(Locale.ENGLISH, "%s", _amount);
                break;

            default:
                message = "";
                break;
        }

        return new RedeemCreditMessage(title, message);
    }
}
