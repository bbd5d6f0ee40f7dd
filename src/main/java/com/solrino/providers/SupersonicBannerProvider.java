/*
 * Drives one IronSource banner through setup, load, show and teardown for the framework's banner
 * slot. initializeAdProvider starts the SDK for banners and builds the view. fetchBannerAd loads
 * into that view and blocks new requests, and the listener set in createBannerAd marks the banner
 * ready and reopens requests on load success or failure. presentAd reports the attempt and moves
 * the view into the holder fragment. These steps share adView, mIsBannerAdReady and canRequestAds,
 * and building the view needs mActivity, so nothing is created or loaded before
 * initializeAdProvider has run.
 */
package com.solrino.providers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;

/**
 * Banner provider that makes an IronSource banner view at setup and reuses it for each load until
 * removeAd destroys it and sets it to null; the next fetch then makes a new one.
 */
public class SupersonicBannerProvider extends SolriNoBannerProvider
{
    /**
     * Set only by onBannerAdLoaded, and cleared by removeAd, a load failure or a present with no
     * view; isReadyToPresentAd needs it true.
     */
    private boolean mIsBannerAdReady;
    private IronSourceBannerLayout adView;

    @Override
    public void addToParent()
    {
        BannerAdsHolderFragment holderFragment = this.bannerAdsHolderFragment;
        // With no holder fragment there is nowhere to attach the banner, so the call does nothing.
        if (holderFragment == null) return;

        if (this.adView != null)
        {
            holderFragment.addBannerAdView(this.adView);
        }
    }

    @Override
    public void fetchBannerAd()
    {
        super.fetchBannerAd();
        // Rebuilds the view after removeAd has nulled it; while mActivity is still null
        // createBannerAd makes nothing, hence the second null check below.
        if (this.adView == null)
        {
            this.createBannerAd();
        }
        if (this.adView == null) return;
        IronSource.loadBanner(this.adView, configurationValue2);
        // Further requests stay blocked until the banner listener reports a load success or
        // failure and sets this back to true.
        this.canRequestAds = false;
    }

    @Override
    public void initializeAdProvider(Activity activity)
    {
        super.initializeAdProvider(activity);

        this.mActivity = activity;
        IronSource.init(this.mActivity, configurationValue1, IronSource.AD_UNIT.BANNER);
        this.mIsBannerAdReady = false;
        this.canRequestAds = true;
        this.isAvailableForTablet = true;
        // Built here so the first fetch can load at once; this needs mActivity, which is set just
        // above.
        this.createBannerAd();
    }

    @Override
    public void presentAd()
    {
        super.presentAd();

        // Only a missing view is checked here, not mIsBannerAdReady; the failure path also reopens
        // requests so a new fetch can follow.
        if (this.adView == null)
        {
            this.mIsBannerAdReady = false;
            this.solriNoProviderListener.didFailToPresentAdWithInformation(this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
            canRequestAds = true;
            return;
        }

        this.solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);

        // Detaching first means the holder always receives a view with no parent, even when the
        // banner is already on screen.
        this.removeFromParent();
        this.addToParent();
    }

    @Override
    public void removeAd()
    {
        super.removeAd();
        this.removeFromParent();

        if (this.adView != null)
        {
            // The SDK banner is destroyed and the field nulled, so the next fetch builds a fresh
            // view instead of loading into a destroyed one.
            IronSource.destroyBanner(this.adView);
        }

        adView = null;
        this.mIsBannerAdReady = false;
    }

    @Override
    public void removeFromParent()
    {
        View bannerView = this.adView;
        if (bannerView != null && bannerView.getParent() != null)
        {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean p_userDidProvideConsent)
    {
        super.updateUserDidProvideConsent(p_userDidProvideConsent);

        // Ironsource
        IronSource.setConsent(p_userDidProvideConsent);
        // The value is the inverse of consent: consent true sends "false", and consent false sends
        // "true".
        IronSource.setMetaData("do_not_sell", p_userDidProvideConsent ? "false" : "true");
    }

    @Override
    public boolean isReadyToPresentAd()
    {
        return super.isReadyToPresentAd() && mIsBannerAdReady;
    }

    // ******************************************************** PRIVATE FUNCTIONS ********************************************************
    private void createBannerAd()
    {
        if (this.mActivity == null) return;

        // Tablets get the SMART size and every other device gets the standard BANNER size.
        if (isDeviceTablet)
        {
            this.adView = IronSource.createBanner(mActivity, ISBannerSize.SMART);
        }
        else
        {
            this.adView = IronSource.createBanner(mActivity, ISBannerSize.BANNER);
        }

        this.adView.setBannerListener(new BannerListener()
        {
            @Override
            public void onBannerAdLoaded()
            {
                Log.e("IronsourceBanner", "onBannerAdLoaded");

                // Readiness and the present report are both raised when the load finishes, before
                // presentAd attaches the view.
                mIsBannerAdReady = true;

                solriNoProviderListener.didPresentAdWithInformation(SupersonicBannerProvider.this, null);
                canRequestAds = true;
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError)
            {
                Log.e("IronsourceBanner", "Ad Failed : ErrorCode: " + ironSourceError.getErrorMessage());

                // A failure after an earlier success destroys the banner through removeAd, so the
                // next fetch starts from a new view; a failure with no earlier success keeps the
                // view for reuse.
                if (mIsBannerAdReady)
                {
                    removeAd();
                }

                mIsBannerAdReady = false;
                solriNoProviderListener.didFailToPresentAdWithInformation(SupersonicBannerProvider.this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
                canRequestAds = true;
            }

            @Override
            public void onBannerAdClicked()
            {

            }

            @Override
            public void onBannerAdScreenPresented()
            {
            }

            @Override
            public void onBannerAdScreenDismissed()
            {
            }

            @Override
            public void onBannerAdLeftApplication()
            {
            }
        });
    }
}
