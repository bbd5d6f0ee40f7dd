/*
 * Read-only view of an ad failure: its code, message, ad type and provider name.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.interfaces;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;

public interface KooAdError {

    int getErrorCode();

    String getMessage();

    KooAdType getAdType();

    String getAdProviderName();
}
