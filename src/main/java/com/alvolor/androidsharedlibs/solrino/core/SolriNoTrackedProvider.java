/*
 * Holds one provider's view counts and limits in two maps keyed by KooAdType. Writes for Any set
 * interstitial and video to the same value, while reads for Any combine the two stored values.
 * mapValue and updateData convert the state to and from a map under the IDENTIFIER, VIEW_COUNTS
 * and VIEW_LIMITS keys.
 */
package com.alvolor.androidsharedlibs.solrino.core;

import java.util.HashMap;

public class SolriNoTrackedProvider {
    public static final String IDENTIFIER = "identifier";
    public static final String VIEW_COUNTS = "viewCounts";
    public static final String VIEW_LIMITS = "viewLimits";

    public String identifier;
    /**
     * Values are boxed Integers; the int casts below throw ClassCastException on any other value
     * type.
     */
    private HashMap viewCounts;
    private HashMap viewLimits;

    public SolriNoTrackedProvider() {
        this.viewCounts = new HashMap();
        this.viewLimits = new HashMap();
    }

    public HashMap mapValue() {
        HashMap value = new HashMap();
        value.put(SolriNoTrackedProvider.IDENTIFIER, this.identifier);
        // The live maps go into the result, not copies, so writes to them change this provider.
        value.put(SolriNoTrackedProvider.VIEW_COUNTS, this.viewCounts);
        value.put(SolriNoTrackedProvider.VIEW_LIMITS, this.viewLimits);

        return value;
    }

    public void setViewCount(int viewCount, KooAdType adType) {
        if (adType == KooAdType.KooAdTypeAny) {
            viewCounts.put(KooAdType.KooAdTypeInterstitial, viewCount);
            viewCounts.put(KooAdType.KooAdTypeVideo, viewCount);
        } else {
            viewCounts.put(adType, viewCount);
        }
    }

    public void setViewLimit(int viewLimit, KooAdType adType) {
        if (adType == KooAdType.KooAdTypeAny) {
            viewLimits.put(KooAdType.KooAdTypeInterstitial, viewLimit);
            viewLimits.put(KooAdType.KooAdTypeVideo, viewLimit);
        } else {
            viewLimits.put(adType, viewLimit);
        }
    }

    public int viewCountForType(KooAdType adType) {
        if (adType == KooAdType.KooAdTypeAny) {
            // Any sums both types: counts 2 and 3 give 5.
            // A type with no stored count is left out; if neither is set the result is -1.
            int interstitialCount = this.viewCountForType(KooAdType.KooAdTypeInterstitial);
            int videoCount = this.viewCountForType(KooAdType.KooAdTypeVideo);
            if (interstitialCount < 0) {
                return videoCount;
            }
            return videoCount < 0 ? interstitialCount : interstitialCount + videoCount;
        } else if (viewCounts.get(adType) != null) {
            return (int)viewCounts.get(adType);
        } else {
            return -1;
        }
    }

    public int viewLimitForType(KooAdType adType) {
        if (adType == KooAdType.KooAdTypeAny) {
            // Limits add up: both defaults of -1 give -2, which the tracker reads as no limit; 2
            // and 3 give 5.
            return this.viewLimitForType(KooAdType.KooAdTypeInterstitial) + this.viewLimitForType(KooAdType.KooAdTypeVideo);
        } else if (viewLimits.get(adType) != null) {
            return (int)viewLimits.get(adType);
        } else {
            // An unset limit reads 0, unlike an unset count, which reads -1.
            return 0;
        }
    }

    public void updateData(HashMap data) {
        this.identifier = (String)data.get(SolriNoTrackedProvider.IDENTIFIER);
        // Copies the nested maps, so later edits to data do not reach this provider; both maps
        // must be present, since copying a null map throws.
        this.viewCounts = new HashMap((HashMap)data.get(SolriNoTrackedProvider.VIEW_COUNTS));
        this.viewLimits = new HashMap((HashMap)data.get(SolriNoTrackedProvider.VIEW_LIMITS));
    }
}
