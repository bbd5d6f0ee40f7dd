/*
 * Loads and shows IronSource demand-only interstitials for the single instance named by
 * configurationValue2, and turns SDK callbacks into framework listener events.
 * initializeAdProvider registers this object with SupersonicListenerHelper under that instance and
 * starts the SDK through the shared SupersonicInitializeHelper. requestAd then starts a load
 * unless an ad is ready, and presentAd shows an ad only when the SDK itself reports one ready. The
 * flags mAdAvailable, hasStartedLoad and hasLoadFailed are set at load start and by the callbacks,
 * and they decide isReadyToPresentAd. canRequestAds closes at load start and reopens on close,
 * load failure or show failure.
 */
package com.solrino.providers;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.solrino.core.SolriNoProviderError;
import com.solrino.helpers.SupersonicListenerHelper;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.SupersonicInitializeHelper;

import java.util.HashMap;

public class SupersonicInterstitialProvider extends SolriNoInterstitialProvider implements ISDemandOnlyInterstitialListener {

    private static final String TAG = "ISInterstitial";

    /**
     * Set true once, at the end of initializeAdProvider, and never cleared, so requestAd and
     * isReadyToPresentAd stay shut until then.
     */
    private boolean mHasFinishedInitializing;
    private boolean mAdAvailable;
    /**
     * True from the start of a load until onInterstitialAdReady or onInterstitialAdLoadFailed
     * arrives.
     */
    private boolean hasStartedLoad;
    /**
     * Stays true after a failed load until the next createSupersonicInterstitialAd clears it, so
     * the provider reports not ready in between.
     */
    private boolean hasLoadFailed;

    public SupersonicInterstitialProvider() {
        super();

        this.mHasFinishedInitializing = false;
    }

    @Override
    public String getNetworkName() {
        return "ironsource";
    }

    @Override
    public String getPlacementId() {
        return this.configurationValue2;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        this.setActivity(activity);

        // The listener is registered under configurationValue2 before the SDK starts; load, show
        // and the readiness query all use that same key.
        SupersonicListenerHelper.setInterstitialListener(this.configurationValue2, this);
        SupersonicInitializeHelper.sharedInstance().initializeDemandOnly(activity, this.configurationValue1);

        this.mHasFinishedInitializing = true;
        this.canRequestAds = true;
    }


    @Override
    public boolean isReadyToPresentAd() {
        // Answers from local flags only: ready means the base checks pass, setup has run, no load
        // is pending, the last load did not fail, and a loaded ad has not yet opened, closed or
        // failed to show.
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (!this.mHasFinishedInitializing) {
            return false;
        }

        if (this.hasStartedLoad) {
            return false;
        }

        if (this.hasLoadFailed) {
            return false;
        }

        return this.mAdAvailable;
    }

    @Override
    public void presentAd() {
        super.presentAd();

        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);

        // Readiness is asked of the SDK for this instance, not of mAdAvailable, so an ad the SDK
        // no longer holds is reported to the listener as NotReadyToPresent.
        if (isIronsourceInterstitialReady()) {
            showIronsourceInterstitial();
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("details", "Not ready to present Ad");
            solriNoProviderListener.didFailToPresentAdWithInformation(this, map, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean p_userDidProvideConsent) {
        super.updateUserDidProvideConsent(p_userDidProvideConsent);

        // Ironsource
        IronSource.setConsent(p_userDidProvideConsent);
        IronSource.setMetaData("do_not_sell", p_userDidProvideConsent ? "false" : "true");
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        if (!this.mHasFinishedInitializing) {
            return;
        }

        // A load starts whenever isReadyToPresentAd is false, which covers no ad yet, a failed
        // last load, and an ad already opened or closed.
        if (!isReadyToPresentAd()) {
            createSupersonicInterstitialAd();
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public String sdkVersion() {
        return "6.10.1";
    }

    /**
     * ************************************************ IronSource Protocol ***********************************************
     */

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        this.solriNoProviderListener.didClickAdWithInformation(this);

        Log.e(TAG, identifier + " onInterstitialAdClicked " + instanceId);
    }

    @Override
    public void onInterstitialAdReady(String instanceId) {
        Log.e(TAG, identifier + " onInterstitialAdReady " + instanceId);
        // canRequestAds is left false here. It reopens only when the ad closes, a load fails or a show fails.
        hasStartedLoad = false;
        didFailToFetchAd = false;
        mAdAvailable = true;
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        canRequestAds = true;
        // The closed ad is used up, and reopening requests lets requestAd load the next one.
        mAdAvailable = false;
        solriNoProviderListener.didDismissAdWithInformation(this, customData);

        Log.e(TAG, identifier + " onInterstitialAdClosed " + instanceId);
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        Log.e(TAG, identifier + " onInterstitialAdLoadFailed " + instanceId + " " + ironSourceError.getErrorMessage() + " " + ironSourceError.getErrorCode());
        mAdAvailable = false;
        canRequestAds = true;
        didFailToFetchAd = true;
        hasStartedLoad = false;
        // This keeps isReadyToPresentAd false until a new load begins, even though mAdAvailable
        // alone would already say not ready.
        hasLoadFailed = true;
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        solriNoProviderListener.didPresentAdWithInformation(this, null);

        Log.e(TAG, identifier + " onInterstitialAdOpened " + instanceId);

        // Opening uses up the ad, so it stops counting as available even before it closes.
        mAdAvailable = false;
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        Log.e(TAG, identifier + " onInterstitialAdShowFailed " + instanceId + " : " + ironSourceError.getErrorMessage());
        mAdAvailable = false;
        canRequestAds = true;

        // customData may be null, and the error text is added only when it is present; the same
        // object then goes to the listener.
        HashMap data = this.customData;

        if (data != null) {
            data.put("details", ironSourceError.getErrorMessage());
        }

        solriNoProviderListener.didFailToPresentAdWithInformation(this, this.customData, SolriNoProviderError.SolriNoProviderErrorInternal);
    }

    /**
     * ************************************************ Ironsource Functions ***********************************************
     */
    private void createSupersonicInterstitialAd() {
        // Requests close here and reopen only through the close, load-failure or show-failure
        // callbacks.
        this.canRequestAds = false;

        Log.e(TAG, identifier + " load interstitial ad");
        mAdAvailable = false;

        IronSource.loadISDemandOnlyInterstitial(this.getActivity(), this.configurationValue2);
        // hasStartedLoad keeps isReadyToPresentAd false until a load callback arrives, and
        // clearing hasLoadFailed stops an earlier failure from blocking readiness.
        this.hasStartedLoad = true;
        this.hasLoadFailed = false;
    }

    private void showIronsourceInterstitial() {
        Log.e(TAG, identifier + " showIronsourceInterstitial");

        IronSource.showISDemandOnlyInterstitial(this.configurationValue2);
    }

    private boolean isIronsourceInterstitialReady() {
        return IronSource.isISDemandOnlyInterstitialReady(this.configurationValue2);
    }
}
