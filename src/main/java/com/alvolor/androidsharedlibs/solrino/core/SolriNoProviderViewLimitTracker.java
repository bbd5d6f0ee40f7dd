/*
 * Enforces per-provider and global view limits for ads, counting views as they are recorded.
 * Per-provider counts and limits live in SolriNoTrackedProvider objects created on first use with
 * count 0 and limit -1 for interstitial and video; global counts and limits cover only those two
 * types and live in fields. A limit below zero means unlimited, and the constructor starts both
 * global limits there. Every change through incrementViewCountForProvider, setViewLimit and
 * setViewCount goes to save, but load and persist do nothing, so all state is held in memory only.
 */
package com.alvolor.androidsharedlibs.solrino.core;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class SolriNoProviderViewLimitTracker implements SolriNoViewLimitDataSource {
    public boolean isEnabled;
    /**
     * Concurrent map from provider identifier to its tracked state; entries are never removed.
     */
    private ConcurrentHashMap trackedProviders;
    /**
     * Global totals across all providers, raised only by incrementViewCountForProvider.
     */
    private int interstitialViewCount;
    private int interstitialViewLimit;
    private int videoViewCount;
    private int videoViewLimit;

    private boolean loaded;
    private boolean dirty;
    private boolean contextLoaded = false;
    private Context context;

    public SolriNoProviderViewLimitTracker() {
        trackedProviders = new ConcurrentHashMap();
        setGlobalViewLimit(-1, KooAdType.KooAdTypeAny);
    }

    public void setContext(Context context) {
        this.context = context;

        // Only the first context triggers load; later calls just replace the stored context.
        if (!contextLoaded) {
            this.load();
            contextLoaded = true;
        }
    }

    @Override
    public boolean hasAdProviderReachedViewLimit(String identifier, KooAdType adType) {
        // Either limit blocks the provider: a provider under its own limit is still blocked once
        // the global limit for the type is hit.
        return hasProviderReachedViewLimit(identifier, adType) || hasReachedGlobalLimitForType(adType);
    }

    public boolean hasProviderReachedViewLimit(String identifier, KooAdType adType) {
        // Asking about an unknown identifier creates and stores a default entry for it.
        SolriNoTrackedProvider provider = this.getOrCreateTrackedProvider(identifier);
        int viewCount = provider.viewCountForType(adType);
        int viewLimit = provider.viewLimitForType(adType);

        // Interstitial and video start at limit -1, so 0 there was set to block. Another type
        // reads 0 when no limit was set; assume it has not reached the limit.
        if (viewCount == 0 && viewLimit == 0 && adType != KooAdType.KooAdTypeInterstitial && adType != KooAdType.KooAdTypeVideo) {
            return false;
        }

        // If view limit is less than zero, assume there is no view limit set for the provider
        // for the ad type.
        if (viewLimit < 0) {
            return false;
        } else {
            // Reached once the count equals the limit: limit 3 with 3 views returns true. For Any
            // both values are sums, so limits 2 and 3 with counts 1 and 4 give 5 of 5 and return
            // true.
            return viewCount >= viewLimit;
        }
    }

    public boolean hasReachedGlobalLimitForType(KooAdType adType) {
        switch (adType) {
            case KooAdTypeAny:
                // Any is blocked when either type has hit its global limit; types other than
                // interstitial and video are never globally limited.
                return this.hasReachedGlobalLimitForType(KooAdType.KooAdTypeInterstitial) || this.hasReachedGlobalLimitForType(KooAdType.KooAdTypeVideo);
            case KooAdTypeInterstitial:
                if (interstitialViewLimit < 0) {
                    return false;
                } else {
                    return interstitialViewCount >= interstitialViewLimit;
                }
            case KooAdTypeVideo:
                if (videoViewLimit < 0) {
                    return false;
                } else {
                    return videoViewCount >= videoViewLimit;
                }
            default:
                break;

        }
        return false;
    }

    public void incrementViewCountForProvider(String key, KooAdType adType) {
        SolriNoTrackedProvider provider = this.getOrCreateTrackedProvider(key);
        int existingViewCount = provider.viewCountForType(adType);
        // The matching global total below rises only for interstitial and video; other types
        // change only the provider's own count.
        provider.setViewCount(existingViewCount + 1, adType);

        switch (adType) {
            case KooAdTypeInterstitial:
                interstitialViewCount += 1;
                break;
            case KooAdTypeVideo:
                videoViewCount += 1;
                break;
            default:
                break;
        }

        this.save();
    }

    public void setGlobalViewLimit(int viewLimit, KooAdType adType) {
        // Any sets both global limits; other types leave both unchanged.
        switch (adType) {
            case KooAdTypeInterstitial:
                interstitialViewLimit = viewLimit;
                break;
            case KooAdTypeVideo:
                videoViewLimit = viewLimit;
                break;
            case KooAdTypeAny:
                interstitialViewLimit = viewLimit;
                videoViewLimit = viewLimit;
                break;
            default:
                break;
        }
    }

    public void setViewLimit(int viewLimit, String identifier, KooAdType adType) {
        SolriNoTrackedProvider provider = this.getOrCreateTrackedProvider(identifier);
        provider.setViewLimit(viewLimit, adType);
        this.save();
    }

    public void setViewCount(int viewCount, String identifier, KooAdType adType) {
        SolriNoTrackedProvider provider = this.getOrCreateTrackedProvider(identifier);
        provider.setViewCount(viewCount, adType);
        this.save();
    }

    private SolriNoTrackedProvider getOrCreateTrackedProvider(String identifier) {
        SolriNoTrackedProvider provider = (SolriNoTrackedProvider)trackedProviders.get(identifier);

        if (provider == null) {
            provider = new SolriNoTrackedProvider();
            provider.identifier = identifier;
            // These defaults mean no views and no limit, so a fresh provider is never blocked by
            // its own limit.
            provider.setViewCount(0, KooAdType.KooAdTypeInterstitial);
            provider.setViewLimit(-1, KooAdType.KooAdTypeInterstitial);
            provider.setViewCount(0, KooAdType.KooAdTypeVideo);
            provider.setViewLimit(-1, KooAdType.KooAdTypeVideo);
            trackedProviders.put(identifier, provider);
        }

        return provider;
    }

    public void load() {
        // No-op.
    }

    public void save() {
        // Without a context nothing is written and only the dirty flag is set.
        if (!loaded && context != null) {
            this.persist();
        } else {
            this.dirty = true;
        }
    }

    private void persist() {
        // No-op.
    }
}
