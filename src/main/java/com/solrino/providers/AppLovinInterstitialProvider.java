/*
 * Loads and shows AppLovin interstitials for the zone in configurationValue2. The base class timer
 * calls requestAd, which loads through the SDK ad service with this object as the load listener.
 * It blocks further requests until the load ends, and adReceived stores the ad and marks it ready.
 * onResume builds the dialog for the current activity, and presentAd uses that dialog to show the
 * stored ad. The display callbacks then report presentation, dismissal or a failed show to the
 * provider listener. Each hide reopens requests so the timer can load the next ad.
 */
package com.solrino.providers;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.solitaireandroid.system.ads.AppLovinInitializeHelper;

import java.util.HashMap;

public class AppLovinInterstitialProvider extends SolriNoInterstitialProvider
        implements
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener,
        AppLovinAdClickListener
{
    /**
     * Built in onResume for the current activity; presentAd needs it, so no ad can be shown before
     * the first onResume.
     */
    private AppLovinInterstitialAdDialog    interstitialAdDialog;
    /**
     * Last ad received; it is kept after showing, so readiness depends on mIsAdReady rather than
     * on this being non-null.
     */
    private AppLovinAd                      appLovinAd;
    /**
     * True between adReceived and the next presentAd, failed load or destroyAd.
     */
    private boolean                         mIsAdReady;
    /**
     * Set by adDisplayed so that adHidden can tell a real dismissal from a dialog that closed
     * without displaying.
     */
    private boolean                         didDisplayAd;

    ////////////////////////
    // Implementations
    ////////////////////////

    //----------------------------------------
    // SolriNoProviderCommon
    //----------------------------------------

    public void initializeAdProvider( final Activity activity )
    {
        super.initializeAdProvider(activity);

        // Unlike the banner provider, this does not set mActivity; it arrives through setActivity
        // or onResume.
        AppLovinInitializeHelper.sharedInstance().initializeAppLovin(activity.getApplicationContext());

        canRequestAds = true;
        // With the failure flag cleared, the base timer's requests use the refill delay rather
        // than the no-fill delay.
        didFailToFetchAd = false;
    }

    //================================================================================
    // Lifecycle
    //================================================================================

    @Override
    public void onResume(Activity activity)
    {
        // The base onResume stores the activity in mActivity, which the next line reads, so it
        // must run first.
        super.onResume(activity);

        // Recreate the dialog for the resumed activity
        interstitialAdDialog = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( mActivity.getApplicationContext() ), mActivity );
        interstitialAdDialog.setAdDisplayListener( this );
        interstitialAdDialog.setAdClickListener( this );
    }

    //================================================================================
    // SolriNoInterstitialProvider
    //================================================================================

    //----------------------------------------
    // SolriNoInterstitialProvider : Requests and Ready
    //----------------------------------------

    protected void requestAd(){
        super.requestAd();

        // Skips loading while an unshown ad is still ready, so a new request does not replace it.
        if ( !isReadyToPresentAd() ) {
            createAppLovinInterstitial();
        }
    }

    public boolean isReadyToPresentAd() {
        if ( !super.isReadyToPresentAd() )
            return false;

        if ( mActivity == null )
            return false;

        // No ad has arrived yet.
        if ( appLovinAd == null )
            return false;

        return mIsAdReady;
    }

    public void presentAd() {
        super.presentAd();

        if( appLovinAd != null && interstitialAdDialog != null && isReadyToPresentAd() ) {
            // mark the ad not ready before showing it
            mIsAdReady = false;
            // Reset so that adHidden can detect whether adDisplayed fired for this show.
            didDisplayAd = false;
            interstitialAdDialog.showAndRender( appLovinAd );
        }
        else
        {
            HashMap<String, String> errorInformation = new HashMap<>();
            errorInformation.put(DETAILS, NOT_READY_TO_PRESENT);
            solriNoProviderListener.didFailToPresentAdWithInformation(
                    this,
                    errorInformation,
                    SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
            // Reopens requests so the base timer can load again.
            canRequestAds = true;
        }
    }

    protected void destroyAd()
    {
        super.destroyAd();
        // Called by the base timer when a loaded ad times out; clearing readiness lets the next
        // requestAd load a replacement.
        mIsAdReady = false;
    }

    //----------------------------------------
    // SolriNoInterstitialProvider : Others
    //----------------------------------------

    public void updateUserDidProvideConsent(boolean didProvideConsent) {
        if (mContext == null) {
            return;
        }

        AppLovinPrivacySettings.setHasUserConsent(didProvideConsent, mContext);
    }

    //================================================================================
    // AppLovinAdLoadListener
    //================================================================================

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        // The stored ad is what presentAd later passes to showAndRender.
        this.appLovinAd = appLovinAd;
        didFailToFetchAd = false;
        mIsAdReady = true;
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Switches the base timer to the no-fill retry delay, and reopening requests lets that
        // retry happen.
        didFailToFetchAd = true;
        canRequestAds = true;
        mIsAdReady = false;
    }

    //================================================================================
    // AppLovinAdDisplayListener
    //================================================================================

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        solriNoProviderListener.didPresentAdWithInformation(this, null);
        didDisplayAd = true;
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        // The shown ad is used up either way, so requests reopen and the base timer loads the next
        // ad after the refill delay.
        canRequestAds = true;

        if ( didDisplayAd ) {
            solriNoProviderListener.didDismissAdWithInformation(this, null);
        } else {
            HashMap<String, String> errorInformation = new HashMap<>();
            errorInformation.put(DETAILS, NOT_READY_TO_PRESENT);
            solriNoProviderListener.didFailToPresentAdWithInformation(
                    this,
                    errorInformation,
                    SolriNoProviderError.SolriNoProviderErrorInternal);
        }
        // Cleared for the next show.
        didDisplayAd = false;
    }

    //================================================================================
    // ClickHandler
    //================================================================================

    @Override
    public void adClicked(AppLovinAd ad) {
        solriNoProviderListener.didClickAdWithInformation(this);
    }

    //================================================================================
    // Helper
    //================================================================================

    private void createAppLovinInterstitial() {
        // With no activity there is no context for the SDK, so no load starts and canRequestAds
        // stays true.
        if( mActivity == null )
            return;

        // Blocks overlapping timer requests until failedToReceiveAd, adHidden or a failed
        // presentAd reopens them; adReceived leaves this false.
        canRequestAds = false;
        // The SDK reports back through adReceived or failedToReceiveAd on this object.
        AppLovinSdk
                .getInstance( mActivity.getApplicationContext() )
                .getAdService()
                .loadNextAdForZoneId( configurationValue2, this );
    }

    //================================================================================
    // Overrides
    //================================================================================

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
