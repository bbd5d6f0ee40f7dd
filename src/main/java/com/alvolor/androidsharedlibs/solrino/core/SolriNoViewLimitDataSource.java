package com.alvolor.androidsharedlibs.solrino.core;

/**
 * Answers whether a provider may show another ad of a type or has reached its view limit.
 */
public interface SolriNoViewLimitDataSource {
    boolean hasAdProviderReachedViewLimit(String identifier, KooAdType adType);
}
