package com.alvolor.androidsharedlibs.solrino.providers;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;

/**
 * Base of the interstitial providers: fixes the ad type the ad manager routes their callbacks by.
 */
public class SolriNoInterstitialProvider extends SolriNoBaseProvider {

    @Override
    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeInterstitial;
    }
}
