// Stand-in for the Google Mobile Ads SDK's AdMob adapter class (com.google.ads.mediation.admob.AdMobAdapter): used only as the key of an ad request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
