/*
 * Read-only view of a served ad: its type, value, network and provider name.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.interfaces;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;

public interface KooAd {

    KooAdType getAdType();

    double getValue();

    String getNetworkName();

    String getAdProviderName();
}
