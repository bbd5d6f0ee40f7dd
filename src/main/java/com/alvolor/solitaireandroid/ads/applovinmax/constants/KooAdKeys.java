/*
 * Holds one shared string key for the finished-video-ad state.
 */
package com.alvolor.solitaireandroid.ads.applovinmax.constants;

public class KooAdKeys {

    public static final String USER_HAS_FINISHED_WATCHING_A_VIDEO_AD = "userHasFinishedWatchingAVideoAd";

}
