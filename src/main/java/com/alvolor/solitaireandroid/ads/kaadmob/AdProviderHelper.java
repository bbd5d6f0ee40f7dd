/*
 * Static access point to the ads manager's provider lookup. initialize must run first to store the
 * manager in the eagerly created singleton. getBestAd then asks that manager for a provider of the
 * given type and casts the result, which may be null.
 */
package com.alvolor.solitaireandroid.ads.kaadmob;

import androidx.annotation.Nullable;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaAdsManager;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoBaseProvider;

public class AdProviderHelper {
    private final static AdProviderHelper instance = new AdProviderHelper();
    private KaAdsManager kaAdsManager;

    public static void initialize(KaAdsManager manager) {
        instance.kaAdsManager = manager;
    }

    @Nullable
    public static SolriNoBaseProvider getBestAd(KooAdType adType) {
        return (SolriNoBaseProvider) instance.kaAdsManager.getProviderOfType(adType);
    }
}
