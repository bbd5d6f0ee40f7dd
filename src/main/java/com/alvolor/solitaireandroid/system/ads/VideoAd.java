/*
 * Holds the SolriNo provider tied to a video ad.
 */
package com.alvolor.solitaireandroid.system.ads;

import com.solrino.core.SolriNoProvider;

public class VideoAd {
    public SolriNoProvider solriNoProvider;
}
