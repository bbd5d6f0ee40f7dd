package com.alvolor.androidsharedlibs.solrino;

/**
 * Revenue of one paid ad event, as a network reports it (see kaadmob's AdMobRevenueData).
 */
public interface RevenueData {
}
