package com.alvolor.androidsharedlibs.solrino.providers;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;

/**
 * Base of the rewarded video providers: fixes the ad type the ad manager routes their callbacks by.
 */
public class SolriNoVideoProvider extends SolriNoBaseProvider {

    @Override
    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeVideo;
    }
}
