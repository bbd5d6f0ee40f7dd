/*
 * Refreshes all SolriNo providers, then reloads the banner manager's priority-sorted provider list
 * so it reflects the refreshed set.
 */
package com.alvolor.solitaireandroid.system.ads;

import com.solrino.core.SolriNoManager;

public class RefreshAds {
    private final SolriNoManager solriNoManager;

    public RefreshAds(SolriNoManager solriNoManager) {
        this.solriNoManager = solriNoManager;
    }

    public void execute() {
        solriNoManager.refreshAllProviders();
        BannerAdManager.sharedInstance().refreshActiveProviders();
    }
}
