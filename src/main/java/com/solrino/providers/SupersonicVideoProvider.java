/*
 * Loads and shows IronSource demand-only rewarded videos for the instance named by
 * configurationValue2, and passes the SDK's callbacks on to the framework listener.
 * initializeAdProvider registers this object with SupersonicListenerHelper under that instance and
 * starts the SDK through SupersonicInitializeHelper. requestAd then loads when no video is ready,
 * and presentAd shows only what the SDK reports as available. Load start and the load, open, close
 * and show-failure callbacks share mAdAvailable, hasStartedLoad and hasLoadFailed, which decide
 * isReadyToPresentAd. A successful load is reported to the listener as a preload, and requests
 * stay closed from load start until a close, load failure or show failure.
 */
package com.solrino.providers;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.solrino.core.SolriNoProviderError;
import com.solrino.helpers.SupersonicListenerHelper;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.SupersonicInitializeHelper;

import java.util.HashMap;

public class SupersonicVideoProvider extends SolriNoVideoProvider implements ISDemandOnlyRewardedVideoListener {
    private static final String TAG = "ISRewardedVideo";

    /**
     * Set true once, at the end of initializeAdProvider and never cleared; until then requestAd
     * returns at once and the provider never reports ready.
     */
    private boolean mHasFinishedInitializing;
    private boolean mAdAvailable;
    private boolean hasStartedLoad;
    /**
     * Set by a failed load and cleared only when the next load starts, so the provider reports not
     * ready in between.
     */
    private boolean hasLoadFailed;

    public SupersonicVideoProvider() {
        super();
        mHasFinishedInitializing = false;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        this.setActivity(activity);

        // The listener is registered under configurationValue2 before the SDK starts; load, show
        // and the availability query all use that same key.
        SupersonicListenerHelper.setRewardedVideoListener(this.configurationValue2, this);
        SupersonicInitializeHelper.sharedInstance().initializeDemandOnly(activity, this.configurationValue1);

        this.mHasFinishedInitializing = true;
        this.setCanRequestAds(true);
    }

    @Override
    public boolean isReadyToPresentAd() {
        // Ready needs the base checks, finished setup, no pending load, no failed last load, and a
        // loaded video that has not yet opened, closed or failed to show.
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

        this.solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);

        // Availability comes from the SDK for this instance rather than from mAdAvailable, and a
        // negative answer is sent to the listener as NotReadyToPresent.
        if (this.isIronsourceRewardedVideoReady()) {
            showIronsourceRewardedVideo();
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("details", "Not ready to present Ad");
            this.solriNoProviderListener.didFailToPresentAdWithInformation(this, map, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        if (!this.mHasFinishedInitializing) {
            return;
        }

        // A new load starts whenever the provider is not ready, which includes after a failed load
        // or after a shown video.
        if (!this.isReadyToPresentAd()) {
            createSupersonicRewardedVideoAd();
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean p_userDidProvideConsent) {
        super.updateUserDidProvideConsent(p_userDidProvideConsent);

        // Ironsource
        IronSource.setConsent(p_userDidProvideConsent);
        // The value is the inverse of consent: consent true sends "false", and consent false sends
        // "true".
        IronSource.setMetaData("do_not_sell", p_userDidProvideConsent ? "false" : "true");
    }

    @Override
    public int lowestSupportedSystemVersion() {
        int systemVersion = 11;

        // The result is never below 11: if lowestSuppertedSystemVersion is 9 this returns 11, and
        // if it is 14 this returns 14.
        return Math.max(systemVersion, lowestSuppertedSystemVersion);
    }

    /**
     * ************************************************ IronSource Protocol ***********************************************
     */

    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
        Log.e(TAG, " onRewardedVideoAdLoadSuccess " + instanceId);
        hasStartedLoad = false;
        didFailToFetchAd = false;
        mAdAvailable = true;
        // Requests stay closed after a successful load; they reopen only once the video closes or
        // fails to show.
        this.solriNoProviderListener.didPreloadAdWithInformation(this, null);
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        Log.e(TAG, " onRewardedVideoAdShowFailed " + instanceId + " : " + ironSourceError.getErrorMessage());
        this.mAdAvailable = false;
        this.setCanRequestAds(true);

        // customData may be null, and the error text is added only when it is present; the same
        // object then goes to the listener.
        HashMap data = this.customData;

        if (data != null) {
            data.put("details", ironSourceError.getErrorMessage());
        }

        this.solriNoProviderListener.didFailToPresentAdWithInformation(this, this.customData, SolriNoProviderError.SolriNoProviderErrorInternal);
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        this.setCanRequestAds(true);
        // The closed video is used up, and reopening requests lets requestAd load the next one.
        this.mAdAvailable = false;
        this.solriNoProviderListener.didDismissAdWithInformation(this, null);
        Log.e(TAG, " onRewardedVideoAdClosed " + instanceId);
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        Log.e(TAG, " onRewardedVideoAdLoadFailed " + instanceId + " " + ironSourceError.getErrorMessage() + " " + ironSourceError.getErrorCode());
        mAdAvailable = false;
        this.setCanRequestAds(true);
        didFailToFetchAd = true;
        hasStartedLoad = false;
        // This keeps isReadyToPresentAd false until a new load begins.
        hasLoadFailed = true;
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        this.solriNoProviderListener.didPresentAdWithInformation(this, null);
        Log.e(TAG, " onRewardedVideoAdOpened " + instanceId);
        // Opening uses up the video, so it stops counting as available even before it closes.
        mAdAvailable = false;
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        Log.e(TAG, " onRewardedVideoAdClicked " + instanceId);
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId) {
    }

    /**
     * ************************************************ Ironsource Functions ***********************************************
     */
    private void createSupersonicRewardedVideoAd() {
        // Requests close while the load is in flight and reopen only through the close,
        // load-failure or show-failure callbacks.
        this.setCanRequestAds(false);

        Log.e(TAG, "load rewarded video ad");

        mAdAvailable = false;

        IronSource.loadISDemandOnlyRewardedVideo(this.getActivity(), this.configurationValue2);
        // hasStartedLoad keeps the provider not ready until a load callback arrives, and clearing
        // hasLoadFailed stops an earlier failure from blocking readiness.
        this.hasStartedLoad = true;
        this.hasLoadFailed = false;
    }

    private void showIronsourceRewardedVideo()
    {
        Log.e(TAG, "showIronsourceRewardedVideo");

        IronSource.showISDemandOnlyRewardedVideo(this.configurationValue2);
    }

    private boolean isIronsourceRewardedVideoReady()
    {
        return IronSource.isISDemandOnlyRewardedVideoAvailable(this.configurationValue2);
    }

    /**
     * Every write to canRequestAds in this class goes through this method.
     */
    private void setCanRequestAds(boolean canRequestAds) {
        this.canRequestAds = canRequestAds;
    }
}
