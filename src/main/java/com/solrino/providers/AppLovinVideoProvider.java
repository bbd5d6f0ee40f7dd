/*
 * Loads and shows AppLovin incentivized videos for the zone in configurationValue2. The base class
 * timer calls requestAd. Once AppLovin has finished initializing, requestAd creates a new
 * incentivized interstitial and preloads it, with this object as the load listener. Readiness
 * comes from the SDK's own isAdReadyToDisplay. presentAd shows the video with this object as the
 * display listener, and the display callbacks report presentation and dismissal to the provider
 * listener.
 */
package com.solrino.providers;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.solitaireandroid.system.ads.AppLovinInitializeHelper;

import java.util.HashMap;

public class AppLovinVideoProvider extends SolriNoVideoProvider
        implements
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener
{
    /**
     * Replaced on every requestAd that passes its checks; null until the first one does.
     */
    AppLovinIncentivizedInterstitial incentivizedInterstitial;

    ////////////////////////
    // Initialization
    ////////////////////////

    //----------------------------------------
    // SolriNoProviderCommon
    //----------------------------------------

    public void initializeAdProvider( final Activity activity )
    {
        super.initializeAdProvider( activity );

        AppLovinInitializeHelper.sharedInstance().initializeAppLovin(activity.getApplicationContext());

        canRequestAds = true;
        // Starts the base timer on the refill delay rather than the no-fill delay.
        didFailToFetchAd = false;
    }

    public void updateUserDidProvideConsent(boolean didProvideConsent) {
        if (mContext == null) {
            return;
        }

        AppLovinPrivacySettings.setHasUserConsent(didProvideConsent, mContext);
    }

    ////////////////////////
    // Request and Ready
    ////////////////////////

    //----------------------------------------
    // Request
    //----------------------------------------

    protected void requestAd(){
        super.requestAd();

        // Both early returns leave canRequestAds true, so the base timer tries again once the
        // refill delay passes.
        if( mActivity == null ) {
            return;
        }

        if(!AppLovinInitializeHelper.sharedInstance().didFinishInitialize() ) {
            return;
        }

        // Each request discards the previous instance, including one that had loaded but was not
        // shown.
        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(configurationValue2, AppLovinSdk.getInstance( mActivity ));
        // Blocks further timer requests until the video is displayed or the load fails.
        canRequestAds = false;
        incentivizedInterstitial.preload( this );
    }

    //----------------------------------------
    // Ready
    //----------------------------------------

    public boolean isReadyToPresentAd() {
        if ( !super.isReadyToPresentAd() )
            return false;

        if( incentivizedInterstitial == null )
            return false;

        // The SDK decides readiness; there is no local ready flag.
        return incentivizedInterstitial.isAdReadyToDisplay();
    }

    ////////////////////////
    // Present
    ////////////////////////

    public void presentAd() {
        super.presentAd();

        if ( isReadyToPresentAd() ) {
            // Reward and playback listeners are passed as null; only this display listener
            // receives callbacks.
            incentivizedInterstitial.show( mActivity, null, null, this );
        }
        else {
            HashMap<String, String> errorInformation = new HashMap<>();
            errorInformation.put(DETAILS, NOT_READY_TO_PRESENT);
            solriNoProviderListener.didFailToPresentAdWithInformation(
                    this,
                    errorInformation,
                    SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    ////////////////////////
    // AppLovinAdDisplayListener
    ////////////////////////

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        // Requests reopen as soon as the video starts, so the next one can preload during
        // playback.
        canRequestAds = true;
        solriNoProviderListener.didPresentAdWithInformation(this, null);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        solriNoProviderListener.didDismissAdWithInformation(this, null);
    }

    ////////////////////////
    // AppLovinAdLoadListener
    ////////////////////////
    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        // A success only clears the failure flag; canRequestAds stays false until the video is
        // displayed.
        didFailToFetchAd = false;
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Moves the base timer to the no-fill retry delay and reopens requests so it can retry.
        didFailToFetchAd = true;
        canRequestAds = true;
    }
}
