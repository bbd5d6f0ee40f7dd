/*
 * Holds one provider's view counts and view limits, per ad type. Any is never stored as its own
 * entry: the setters write it to both interstitial and video, and the getters build an Any value
 * from those two. mapValue and updateData turn the provider into the map form that the tracker
 * saves and loads, and rebuild it from that form.
 */
package com.solrino.core;

import java.util.HashMap;

public class SolriNoTrackedProvider {
    public static final String IDENTIFIER = "pk_identifier";
    public static final String VIEW_COUNTS = "viewCounts";
    public static final String VIEW_LIMITS = "viewLimits";

    public String identifier;

    /**
     * When filled through the setters, both maps hold only interstitial and video keys, because
     * Any is split into those two.
     */
    private HashMap<KooAdType, Integer> viewCounts = new HashMap<>();
    private HashMap<KooAdType, Integer> viewLimits = new HashMap<>();

    /**
     * The returned map holds the same count and limit maps this object uses, not copies.
     */
    public HashMap mapValue() {
        HashMap dataMap = new HashMap<String, HashMap>();
        dataMap.put(IDENTIFIER, identifier);
        dataMap.put(VIEW_COUNTS, viewCounts);
        dataMap.put(VIEW_LIMITS, viewLimits);
        return dataMap;
    }

    public void setViewCount(int viewCount, KooAdType type) {
        if (type == KooAdType.KooAdTypeAny) {
            viewCounts.put(KooAdType.KooAdTypeInterstitial, viewCount);
            viewCounts.put(KooAdType.KooAdTypeVideo, viewCount);
        } else {
            viewCounts.put(type, viewCount);
        }
    }

    public void setViewLimit(int viewLimit, KooAdType type) {
        if (type == KooAdType.KooAdTypeAny) {
            viewLimits.put(KooAdType.KooAdTypeInterstitial, viewLimit);
            viewLimits.put(KooAdType.KooAdTypeVideo, viewLimit);
        } else {
            viewLimits.put(type, viewLimit);
        }
    }

    /**
     * Expects all three keys. The count and limit maps are copied into new HashMaps, so changes to
     * the passed-in maps don't affect this provider. A missing map makes the HashMap constructor
     * throw a NullPointerException.
     */
    public void updateData(HashMap data) {
        this.identifier = (String) data.get(IDENTIFIER);
        this.viewCounts = new HashMap<KooAdType, Integer>((HashMap)data.get(VIEW_COUNTS));
        this.viewLimits = new HashMap<KooAdType, Integer>((HashMap)data.get(VIEW_LIMITS));
    }

    /**
     * Example for Any: interstitial 2 with no video entry gives 2 + 0 = 2, and with neither entry
     * stored it returns -1.
     */
    public int viewCountForType(KooAdType type) {
        if (type == KooAdType.KooAdTypeAny) {
            int interstitialCount = viewCountForType(KooAdType.KooAdTypeInterstitial);
            int videoCount = viewCountForType(KooAdType.KooAdTypeVideo);
            if (interstitialCount < 0 && videoCount < 0) {
                return -1;
            }
            return Math.max(interstitialCount, 0) + Math.max(videoCount, 0);
        } else {
            if (viewCounts.get(type) != null) {
                return viewCounts.get(type);
            }
            // -1 marks a type with no count. With Any, a missing type adds nothing, and -1 means neither is stored.
            return -1;
        }
    }

    /**
     * For Any, the two stored limits are added as they are, so -1 and 3 give 2. A type with no
     * stored limit reads as 0.
     */
    public int viewLimitForType(KooAdType type) {
        if (type == KooAdType.KooAdTypeAny) {
            return viewLimitForType(KooAdType.KooAdTypeInterstitial) + viewLimitForType(KooAdType.KooAdTypeVideo);
        } else if (viewLimits.get(type) != null) {
            return viewLimits.get(type);
        }
        return 0;
    }
}
