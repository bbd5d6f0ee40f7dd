// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk): only the members the app calls; it keeps the privacy settings it is given.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    double getRevenue();

    String getRevenuePrecision();
}
