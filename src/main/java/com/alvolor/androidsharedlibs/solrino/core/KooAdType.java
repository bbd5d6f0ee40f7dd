/*
 * Ad kinds that key view counts and limits; Any stands for interstitial plus video.
 */
package com.alvolor.androidsharedlibs.solrino.core;

public enum KooAdType {
    KooAdTypeAny,
    KooAdTypeUnset,
    KooAdTypeInterstitial,
    KooAdTypeAppOpen,
    KooAdTypeOfferwall,
    KooAdTypeVideo,
    KooAdTypeBanner,
}
