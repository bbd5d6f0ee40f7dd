/*
 * Exposes the amount granted by an ad reward.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.interfaces;

public interface KooReward {

    int getAmount();
}
