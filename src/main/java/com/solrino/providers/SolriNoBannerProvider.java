/*
 * Base for banner providers: it reports the banner ad type and holds the tablet flags and the
 * holder fragment that callers set. Fetching, removal and view placement are left as empty hooks
 * for subclasses to override.
 */
package com.solrino.providers;

import com.solrino.core.KooAdType;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;

public class SolriNoBannerProvider extends SolriNoBaseProvider
{
    /**
     * Set by a subclass to say it may run on tablets; read through isAvailableForTablet.
     */
    boolean isAvailableForTablet;
    /**
     * Set through setIsDeviceTable; subclasses use it to choose the banner size.
     */
    boolean isDeviceTablet;
    boolean shouldShowIfAdNotNew = true;
    /**
     * Where addToParent places the banner view; null until setBannerAdsHolderFragment is called.
     */
    BannerAdsHolderFragment bannerAdsHolderFragment;

    //================================================================================
    // SolriNoProviderCommon
    //================================================================================

    public boolean isAvailableForTablet()
    {
        return  isAvailableForTablet ;
    }

    //================================================================================
    // SolriNoProvider
    //================================================================================

    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeBanner;
    }

    //================================================================================
    // SolriNoBannerProvider
    //================================================================================

    //----------------------------------------
    // Request
    //----------------------------------------

    public void fetchBannerAd(){}

    /**
     * Empty hooks; a subclass that shows a view overrides removeAd, removeFromParent and
     * addToParent together.
     */
    public void removeAd() {}

    //----------------------------------------
    // Helper
    //----------------------------------------

    public void removeFromParent() {}

    public void addToParent() {}

    //================================================================================
    // Getter & Setter
    //================================================================================

    public void setBannerAdsHolderFragment( BannerAdsHolderFragment bannerAdsHolderFragment ) {
        this.bannerAdsHolderFragment = bannerAdsHolderFragment;
    }

    public void setIsDeviceTable( boolean isTablet ) {
        isDeviceTablet = isTablet;
    }

    //================================================================================
    // Ads Controls
    //================================================================================

    public boolean shouldShowIfAdNotNew( boolean isNewHand )
    {
        // While shouldShowIfAdNotNew keeps its default true, this returns true for any hand; if it
        // were false, only a new hand (isNewHand true) would return true.
        return isNewHand || shouldShowIfAdNotNew;
    }
}
