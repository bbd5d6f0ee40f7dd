/*
 * Reports a rewarded ad as available when the "value" entry in the provider's custom data is a
 * nonzero integer.
 */
package com.alvolor.solitaireandroid.ads.kaadmob.adModels;

import java.util.HashMap;

public class RewardedVideoAd extends MediationAd {
    public boolean adWasClicked;
    public double value;

    public boolean isAvailable() {
        HashMap adCustomData = provider.getCustomData();
        return ((int) adCustomData.get("value")) != 0;
    }
}
