package com.alvolor.androidsharedlibs.solrino.providers;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;

/**
 * Base of the app open providers: fixes the ad type the ad manager routes their callbacks by.
 */
public class SolriNoAppOpenProvider extends SolriNoBaseProvider {

    @Override
    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeAppOpen;
    }
}
