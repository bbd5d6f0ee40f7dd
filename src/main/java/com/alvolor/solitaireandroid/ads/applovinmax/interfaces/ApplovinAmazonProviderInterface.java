/*
 * Contract for a provider that is configured through setAmazonAdId and setAmazonAdEnabled, then
 * asked to load an ad by its AppLovin ID; the activity may be null.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.interfaces;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface ApplovinAmazonProviderInterface {

    void setAmazonAdId(String amazonAdId);
    void setAmazonAdEnabled(boolean amazonAdEnabled);

    void loadAd(String applovinAdId, @Nullable Activity activity);
}
