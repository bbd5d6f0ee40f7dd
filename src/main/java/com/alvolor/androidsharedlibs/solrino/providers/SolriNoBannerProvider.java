package com.alvolor.androidsharedlibs.solrino.providers;

import android.view.ViewGroup;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;

/**
 * Base of the banner providers. The banner calls do nothing here; a network's provider overrides
 * them.
 */
public class SolriNoBannerProvider extends SolriNoBaseProvider {

    protected ViewGroup bannerContainer;

    @Override
    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeBanner;
    }

    public void showBanner() {
    }

    public void hideBanner() {
    }

    public void refreshBanner() {
    }

    public void setBannerContainer(ViewGroup container) {
        bannerContainer = container;
    }
}
