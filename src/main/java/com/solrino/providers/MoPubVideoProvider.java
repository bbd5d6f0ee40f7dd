/*
 * Connects MoPub rewarded videos to the SolriNo video provider framework; this object registers
 * itself as MoPub's rewarded-video listener in initializeAdProvider. requestAd closes
 * canRequestAds and queues a load for the configured ad unit on the UI thread; a load failure or
 * closing the video reopens it. Readiness and showing are answered by MoPubRewardedVideos for that
 * ad unit, and SDK callbacks become solriNoProviderListener events.
 */
package com.solrino.providers;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.solitaireandroid.system.ads.MoPubInitializeHelper;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Set;

public class MoPubVideoProvider extends SolriNoVideoProvider implements MoPubRewardedVideoListener, KaUserConsent {

    private void loadRewardedVideo() {
        MoPubRewardedVideos.loadRewardedVideo(configurationValue1);
    }

    @Override
    public String getNetworkName() {
        return "mopub";
    }

    @Override
    public String sdkVersion() {
        return "5.18.0";
    }

    @Override
    public String getPlacementId() {
        return configurationValue1;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        MoPubInitializeHelper.sharedInstance().initializeMoPub(activity, configurationValue1);
        // The listener is set statically on MoPubRewardedVideos; the callbacks below ignore
        // adUnitId and act on whatever is delivered to this registration.
        MoPubRewardedVideos.setRewardedVideoListener(this);
        canRequestAds = true;
        mActivity = activity;
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        return MoPubRewardedVideos.hasRewardedVideo(configurationValue1);
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        solriNoProviderListener.didClickAdWithInformation(this);
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        // Closing is what reopens requests; a successful load leaves canRequestAds false.
        canRequestAds = true;
        solriNoProviderListener.didDismissAdWithInformation(this, null);
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        // Failure reopens requests so the next requestAd can retry the load.
        didFailToFetchAd = true;
        canRequestAds = true;
    }


    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        didFailToFetchAd = false;
    }


    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        canRequestAds = true;
        // The error code is written into the shared customData map under "details", so it stays
        // there for later reports that pass customData.
        customData.put("details", errorCode.toString());
        solriNoProviderListener.didFailToPresentAdWithInformation(this, customData, SolriNoProviderError.SolriNoProviderErrorInternal);
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        solriNoProviderListener.didPresentAdWithInformation(this, null);
    }

    @Override
    public void presentAd() {
        super.presentAd();
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);
        // MoPub is queried directly instead of through isReadyToPresentAd, so the base class
        // readiness gate is not applied here.
        if (MoPubRewardedVideos.hasRewardedVideo(configurationValue1)) {
            MoPubRewardedVideos.showRewardedVideo(configurationValue1);
        } else {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("details", "Not ready to present Ad");
            solriNoProviderListener.didFailToPresentAdWithInformation(this, extras, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        if (mActivity == null) {
            return;
        }

        if (!MoPub.isSdkInitialized()) {
            return;
        }


        // Unlike the interstitial provider there is no readiness check, so each call that passes
        // the guards queues a new load.
        canRequestAds = false;
        mActivity.runOnUiThread(() -> loadRewardedVideo());
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        // Consent maps onto grant or revoke; with no manager available the change is dropped.
        final PersonalInfoManager mgr = MoPub.getPersonalInformationManager();

        // Be sure to check to make sure that `mgr` is non-null here

        if (mgr != null) {
            if (userDidProvideConsent) {
                mgr.grantConsent();
            } else {
                mgr.revokeConsent();
            }
        }

    }

}
