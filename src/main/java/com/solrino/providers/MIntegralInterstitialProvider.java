/*
 * Wraps an MBridge interstitial video handler as an interstitial provider. mIsAdReady becomes true
 * only in onVideoLoadSuccess and is cleared when an ad is presented, fails to load or is not
 * ready. canRequestAds is false while a load is pending and goes back to true after a load
 * failure, close, show failure or not-ready present. The handler is created lazily on the UI
 * thread, then reused for every later load. Consent changes are passed on to the MBridge SDK.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Build;

import com.solrino.core.SolriNoProviderError;
import com.solrino.helpers.MIntegralInitializeHelper;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.utils.Log;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;

import java.util.HashMap;

public class MIntegralInterstitialProvider extends SolriNoInterstitialProvider implements KaUserConsent, InterstitialVideoListener {

    private static final String TAG = "MIntegral";
    private boolean mIsAdReady;
    /**
     * Created once in createMIntegralInterstitialVideo with this provider as its listener, then
     * reused for every later load.
     */
    MBInterstitialVideoHandler mMtgInterstitalVideoHandler;

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        // SDK setup is left to the shared helper and receives the activity itself.
        MIntegralInitializeHelper.getSharedInstance().initializeMIntegral(activity);
        canRequestAds = true;
        didFailToFetchAd = false;
        // No ad counts as ready until onVideoLoadSuccess sets this flag.
        mIsAdReady = false;
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (mMtgInterstitalVideoHandler == null) {
            return false;
        }

        // Readiness comes from the load callback flag, not from the handler's own isReady.
        return mIsAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();

        // The inherited customData field goes with the attempt event. The local map below is
        // separate and only describes the failure.
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, this.customData);

        // Here the handler itself is asked whether it is ready, so a stale mIsAdReady cannot
        // trigger show().
        if (mMtgInterstitalVideoHandler != null && mMtgInterstitalVideoHandler.isReady()) {
            //Show ad
            mIsAdReady = false;
            mMtgInterstitalVideoHandler.show();
        } else {
            mIsAdReady = false;
            // A failed present re-opens requests so the caller can load again.
            setCanRequestAds(true);
            HashMap<String, String> customData = new HashMap<>();
            customData.put("details", "Not ready to present Ad");
            solriNoProviderListener.didFailToPresentAdWithInformation(this,
                    customData,
                    SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }

    }

    @Override
    protected void requestAd() {
        super.requestAd();

        if (!isReadyToPresentAd()) {
            // A load starts only when no ad is ready, so a waiting ad is never reloaded over.
            createMIntegralInterstitialVideo();
        }
    }

    /**************************
     MI INTERSTITIAL VIDEO
     **************************/
    private void createMIntegralInterstitialVideo() {
        // With no activity nothing is loaded and canRequestAds stays as it was.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMtgInterstitalVideoHandler == null){
                    mMtgInterstitalVideoHandler = new MBInterstitialVideoHandler(getActivity(), configurationValue1, configurationValue2);
                    mMtgInterstitalVideoHandler.setInterstitialVideoListener(MIntegralInterstitialProvider.this);
                }
                // Further requests are blocked until a load failure, close or show failure
                // re-enables them.
                setCanRequestAds(false);
                mMtgInterstitalVideoHandler.load();
            }
        });
    }

    public void setCanRequestAds(boolean b){
        canRequestAds = b;
    }

    @Override
    public void onLoadSuccess(MBridgeIds ids) {
        // Only logs. The ad is not treated as ready until onVideoLoadSuccess.
        Log.e(TAG, "onLoadSuccess:" + Thread.currentThread());

    }

    @Override
    public void onVideoLoadSuccess(MBridgeIds ids) {
        Log.e(TAG, "onVideoLoadSuccess:" + Thread.currentThread());
        // This is the only place that marks the ad ready.
        mIsAdReady = true;
        didFailToFetchAd = false;
    }

    @Override
    public void onVideoLoadFail(MBridgeIds ids, String error) {
        mIsAdReady = false;
        didFailToFetchAd = true;
        // A failed load re-opens requests but sends no listener event.
        setCanRequestAds(true);
        Log.e(TAG, "onVideoLoadFail errorMsg:" + error);
    }

    @Override
    public void onAdShow(MBridgeIds ids) {
        Log.e(TAG, "onAdShow");
        solriNoProviderListener.didPresentAdWithInformation(this, null);
    }

    @Override
    public void onAdClose(MBridgeIds ids, RewardInfo rewardinfo) {
        Log.e(TAG, "onAdClose rewardinfo :");
        // After the ad closes, requests are allowed again so the next interstitial can load.
        setCanRequestAds(true);
        solriNoProviderListener.didDismissAdWithInformation(this, null);
    }

    @Override
    public void onShowFail(MBridgeIds ids, String message) {
        Log.e(TAG, "onShowFail=" + message);
        setCanRequestAds(true);
        HashMap<String, String> customData = new HashMap<>();
        customData.put("details", message);
        // A show failure is reported as an internal error, with the SDK message as details.
        solriNoProviderListener.didFailToPresentAdWithInformation(this,
                customData,
                SolriNoProviderError.SolriNoProviderErrorInternal);
    }

    @Override
    public void onVideoAdClicked(MBridgeIds ids) {
        Log.e(TAG, "onVideoAdClicked");
    }

    @Override
    public void onVideoComplete(MBridgeIds ids) {
        Log.e(TAG, "onVideoComplete");
    }

    @Override
    public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardinfo) {

    }

    @Override
    public void onEndcardShow(MBridgeIds ids) {

    }

    @Override
    public void updateUserDidProvideConsent(boolean status) {
        super.updateUserDidProvideConsent(status);

        try {
            // Consent is applied only when the OS level is at least lowestSupportedSystemVersion.
            // true sends consent 1 with do-not-track off, and false sends 0 with do-not-track on.
            // Any SDK exception is swallowed.
            if (Build.VERSION.SDK_INT >= lowestSupportedSystemVersion()) {
                MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(mContext, status ? 1 : 0);
                MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(!status);
            }
        } catch (Exception e) {
        }
    }
}
