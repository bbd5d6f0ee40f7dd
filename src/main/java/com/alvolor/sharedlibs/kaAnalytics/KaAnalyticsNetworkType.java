package com.alvolor.sharedlibs.kaAnalytics;

/**
 * KaAnalyticsNetworkType is used to let the KaAnalytics singleton know which analytic networks should be used.
 * <p/>
 */
public enum KaAnalyticsNetworkType {
    //Make sure all values are a power of 2 numbers so we can make them work as bitmasks
    ANALYTICS_NETWORK_FLURRY(0x01),
    ANALYTICS_NETWORK_KASESSION_LOG(0x02),
    ANALYTICS_NETWORK_GALDELIA(0x10),
    ANALYTICS_NETWORK_DELTADNA(0x20),
    ANALYTICS_NETWORK_FIREBASE(0x40),
    ANALYTICS_NETWORK_PHOENIX(0x80),
    /**
     * ALL is 0x03, covering only the Flurry and session-log bits; Galdelia, Firebase and Phoenix are
     * not included.
     */
    ANALYTICS_NETWORK_ALL(ANALYTICS_NETWORK_FLURRY.VALUE | ANALYTICS_NETWORK_KASESSION_LOG.VALUE),
    ANALYTICS_NETWORK_ALL_NO_FLURRY(ANALYTICS_NETWORK_KASESSION_LOG.VALUE),
    ANALYTICS_NETWORK_PHOENIX_AND_FIREBASE(ANALYTICS_NETWORK_PHOENIX.VALUE | ANALYTICS_NETWORK_FIREBASE.VALUE),
    ANALYTICS_NETWORK_GALDELIA_AND_FIREBASE(ANALYTICS_NETWORK_GALDELIA.VALUE | ANALYTICS_NETWORK_FIREBASE.VALUE),
    /**
     * 0x10 | 0x80 | 0x40 = 0xD0.
     */
    ANALYTICS_NETWORK_GALDELIA_PHOENIX_AND_FIREBASE(ANALYTICS_NETWORK_GALDELIA.VALUE | ANALYTICS_NETWORK_PHOENIX.VALUE | ANALYTICS_NETWORK_FIREBASE.VALUE);

    public final int VALUE;

    private KaAnalyticsNetworkType(int value) {
        VALUE = value;
    }

    /**
     * Only exact values map back to a constant; an undefined combination such as 0x41 returns
     * null.
     */
    public static KaAnalyticsNetworkType fromValue(int value) {

        for (KaAnalyticsNetworkType networkType : KaAnalyticsNetworkType.values()) {

            if (networkType.VALUE == value) {
                return networkType;
            }
        }

        return null;
    }

}
