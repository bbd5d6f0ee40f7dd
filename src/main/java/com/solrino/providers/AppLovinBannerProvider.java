/*
 * Shows AppLovin banner ads inside a holder fragment. A fetch either asks an existing
 * AppLovinAdView for its next ad or builds a new one on the UI thread. A new view is sized LEADER
 * on tablets and BANNER otherwise, and loads the zone in configurationValue2. Its load listener
 * sets mIsBannerAdReady and reports to the provider listener. Presenting detaches the view and
 * hands it to the holder fragment, while removal detaches, destroys and forgets it, so the next
 * fetch builds a new one. Readiness requires both the base class's initial delay gate and a loaded
 * banner.
 */
package com.solrino.providers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.AppLovinInitializeHelper;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;

/**
 This Class is for supporting AppLovin banner ads
 */
public class AppLovinBannerProvider extends SolriNoBannerProvider {
    /**
     * The single banner view reused across fetches; it is null before the first fetch's UI-thread
     * runnable runs and after removeAd, which makes the next fetch build a new one.
     */
    private AppLovinAdView adView;
    /**
     * Set by the load listener when a banner arrives and cleared on load failure or removal;
     * isReadyToPresentAd combines it with the base delay gate.
     */
    private boolean         mIsBannerAdReady;

    //================================================================================
    // SolriNoProvider
    //================================================================================

    //----------------------------------------
    // SolriNoProviderCommon
    //----------------------------------------

    public void initializeAdProvider( final Activity activity )
    {
        // call super
        super.initializeAdProvider(activity);

        // Kept so createAppLovinBannerAd can build the view and post work to this activity's UI
        // thread; fetches before this point return without loading.
        mActivity = activity;

        // Initialize AppLovin SDK
        AppLovinInitializeHelper.sharedInstance().initializeAppLovin(mActivity);

        // A fresh provider has no banner yet, so readiness stays false until adReceived fires.
        mIsBannerAdReady = false;
        canRequestAds = true;
        // Lets the banner be used on tablets, where it is built with the LEADER size.
        isAvailableForTablet = true;
    }

    //----------------------------------------
    // Request
    //----------------------------------------

    public void fetchBannerAd( )
    {
        super.fetchBannerAd();
        // Either reloads the existing view or builds and configures one; the result arrives
        // through the load listener.
        createAppLovinBannerAd();
    }

    public void presentAd( )
    {
        super.presentAd();
        // The attempt is reported before the view is moved, whether or not a banner has loaded.
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);
        // Detaching first leaves the view with no parent when it is handed to the holder fragment;
        // Android's ViewGroup rejects adding a child that already has a parent.
        removeFromParent();
        addToParent();
    }

    public void removeAd( )
    {
        super.removeAd();
        // Detaching before destroying leaves the holder fragment without the destroyed view.
        removeFromParent();
        if ( adView != null )
        {
            // Destroying and nulling the view makes the next fetch create and configure a fresh
            // one.
            adView.destroy();
            adView = null;
        }
        mIsBannerAdReady = false;
    }

    public void updateUserDidProvideConsent(boolean didProvideConsent) {
        // Consent is written through the context set by setContext; with none set, the call does
        // nothing.
        if (mContext == null) {
            return;
        }

        AppLovinPrivacySettings.setHasUserConsent(didProvideConsent, mContext);
    }

    //================================================================================
    // Helper
    //================================================================================

    private void createAppLovinBannerAd()
    {
        // Without an activity there is no UI thread to build the view on, so the fetch is dropped
        // silently.
        if( mActivity == null )
            return;

        // If an ad view already exists,
        // update/reload the banner instead of creating a new one
        if( adView != null) {
            // Reusing the view keeps its place in the layout and its listeners; the new result
            // comes through the same load listener.
            adView.loadNextAd();
            return;
        }

        // The view is built on the main thread, as Android views require; adView stays null until
        // this runnable runs.
        mActivity.runOnUiThread( new Runnable() {
            public void run() {
                AppLovinAdSize adSize;
                // isDeviceTablet comes from setIsDeviceTable in the base banner class.
                if ( isDeviceTablet )
                    adSize = AppLovinAdSize.LEADER;
                else
                    adSize = AppLovinAdSize.BANNER;
                // configurationValue2 is the AppLovin zone, the same value getPlacementId returns.
                adView = new AppLovinAdView( adSize, configurationValue2, mActivity );
                adView.setAdLoadListener( new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived( final AppLovinAd ad ) {
                        Log.e( "AppLovinBanner","Banner Loaded" );
                        // Marks the banner ready and reports it as presented, since the loaded
                        // view is what the holder shows.
                        mIsBannerAdReady = true;
                        solriNoProviderListener.didPresentAdWithInformation(AppLovinBannerProvider.this, null);
                    }

                    @Override
                    public void failedToReceiveAd( final int errorCode )
                    {
                        Log.e( "AppLovinBanner","Banner failed to load with error code " + errorCode );
                        // remove banner if there was a previously loaded one
                        if( mIsBannerAdReady ) {
                            removeAd();
                        }
                        // Keeps the flag false in the case where no banner had loaded before.
                        mIsBannerAdReady = false;
                        // Every load failure is reported as not ready to present, whatever the
                        // error code.
                        solriNoProviderListener.didFailToPresentAdWithInformation(
                                AppLovinBannerProvider.this,
                                null,
                                SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
                    }
                });

                // Display events are only logged; they do not change readiness or reach the
                // provider listener.
                adView.setAdViewEventListener( new AppLovinAdViewEventListener() {
                    @Override
                    public void adOpenedFullscreen( final AppLovinAd ad, final AppLovinAdView adView ) {
                        Log.e( "AppLovinBanner","Banner opened fullscreen" );
                    }

                    @Override
                    public void adClosedFullscreen( final AppLovinAd ad, final AppLovinAdView adView ) {
                        Log.e( "AppLovinBanner","Banner closed fullscreen" );
                    }

                    @Override
                    public void adLeftApplication( final AppLovinAd ad, final AppLovinAdView adView ) {
                        Log.e( "AppLovinBanner","Banner left application" );
                    }

                    @Override
                    public void adFailedToDisplay( final AppLovinAd ad, final AppLovinAdView adView, final AppLovinAdViewDisplayErrorCode code ) {
                        Log.e( "AppLovinBanner","Banner failed to display with error code " + code );
                    }
                });
                // Starts the first load for the new view; its outcome reaches the load listener
                // above.
                adView.loadNextAd();
            }
        });
    }

    //////////////////////////
    // Helper Functions
    //////////////////////////

    public void removeFromParent() {
        // Does nothing when there is no view or it has no parent; otherwise removes it from
        // whichever ViewGroup holds it.
        if( adView != null && adView.getParent() != null)
            ((ViewGroup)adView.getParent()).removeView(adView);
    }

    public void addToParent() {
        // Without a holder set through setBannerAdsHolderFragment, the view is not placed
        // anywhere.
        if( bannerAdsHolderFragment == null )
            return;

        if( adView != null ) {
            bannerAdsHolderFragment.addBannerAdView(adView);
        }
    }

    ////////////////////////
    // Overrides
    ////////////////////////

    @Override
    public boolean isReadyToPresentAd() { return super.isReadyToPresentAd() && mIsBannerAdReady; }

    @Override
    public String getNetworkName() {
        return "applovin";
    }

    @Override
    public String getPlacementId() {
        return configurationValue2;
    }

    @Override
    public String sdkVersion() {
        return AppLovinSdk.VERSION;
    }
}
