/*
 * Wraps an MBridge rewarded video handler as a video provider. requestAd creates the handler on
 * the UI thread the first time, then reloads it on every call and blocks further requests until a
 * callback re-enables them. onVideoLoadSuccess marks the ad ready and reports a preload. presentAd
 * checks the handler's own readiness before showing. onAdClose grants a reward only for a fully
 * watched video, then reports the dismiss. Consent is forwarded to the MBridge SDK.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Build;

import com.solrino.core.SolriNoProviderError;
import com.solrino.helpers.MIntegralInitializeHelper;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.utils.Log;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.HashMap;

public class MIntegralVideoProvider extends SolriNoVideoProvider implements KaUserConsent, RewardVideoListener {

    private static final String TAG = "MIntegral";
    private MBRewardVideoHandler mMtgRewardVideoHandler;
    /**
     * True only between onVideoLoadSuccess and the next present, load failure or show failure.
     */
    private boolean mIsAdReady;

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        MIntegralInitializeHelper.getSharedInstance().initializeMIntegral(activity);
        mIsAdReady = false;
        // Requests are allowed right after setup, so the first requestAd can load.
        setCanRequestAds(true);
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (mMtgRewardVideoHandler == null) {
            return false;
        }

        // Readiness follows the load callback flag, not the handler's isReady.
        return mIsAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();

        // The attempt is reported first, with the inherited customData, before readiness is known.
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, this.customData);

        if (mMtgRewardVideoHandler != null && mMtgRewardVideoHandler.isReady()) {
            //Show ad
            mIsAdReady = false;
            mMtgRewardVideoHandler.show("1");
        } else {
            mIsAdReady = false;
            // A failed present re-opens requests so a reload can follow.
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
        // Every call starts a load, even when an ad is already ready. A null activity makes the
        // call do nothing.
        if (this.getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is built once with this provider as its listener and reused
                // afterwards.
                if (mMtgRewardVideoHandler == null) {
                    mMtgRewardVideoHandler = new MBRewardVideoHandler(getActivity(), configurationValue1, configurationValue2);
                    mMtgRewardVideoHandler.setRewardVideoListener(MIntegralVideoProvider.this);
                }
                // Requests stay blocked until a load failure, close or show failure re-enables
                // them.
                setCanRequestAds(false);
                mMtgRewardVideoHandler.load();
            }
        });
    }

    public void setCanRequestAds(boolean b) {
        canRequestAds = b;
    }

    @Override
    public void onLoadSuccess(MBridgeIds ids) {
        Log.e(TAG, "onLoadSuccess: ");
    }

    @Override
    public void onVideoLoadSuccess(MBridgeIds ids) {
        Log.e(TAG, "onVideoLoadSuccess: ");
        // Only the full video load marks the ad ready. onLoadSuccess only logs.
        mIsAdReady = true;
        didFailToFetchAd = false;
        solriNoProviderListener.didPreloadAdWithInformation(this, null);
    }

    @Override
    public void onVideoLoadFail(MBridgeIds ids, String error) {
        Log.e(TAG, "onVideoLoadFail errorMsg:" + error);
        mIsAdReady = false;
        didFailToFetchAd = true;
        // A failed load re-opens requests but sends no listener event.
        setCanRequestAds(true);
        HashMap<String, String> customData = new HashMap<>();
        customData.put("details", error);
    }

    @Override
    public void onAdShow(MBridgeIds ids) {
        Log.e(TAG, "onAdShow");
        solriNoProviderListener.didPresentAdWithInformation(this, null);
    }

    @Override
    public void onAdClose(MBridgeIds ids, RewardInfo rewardinfo) {
        // rewardinfo is read here and below, so this callback expects a non-null value.
        Log.e(TAG, "onAdClose rewardinfo :"
                        + "RewardName:" + rewardinfo.getRewardName() +
                        "RewardAmout:" + rewardinfo.getRewardAmount() +
                        " isCompleteView：" + rewardinfo.isCompleteView()
        );
        // The reward goes out only for a complete view. It carries null info and 0 as the amount,
        // and is sent before the dismiss event.
        if (rewardinfo.isCompleteView()) {
            solriNoProviderListener.didGiveRewardWithInformation(this, null, 0);
        }

        solriNoProviderListener.didDismissAdWithInformation(this, null);
        // Requests are re-enabled after the dismiss is reported.
        setCanRequestAds(true);
    }

    @Override
    public void onShowFail(MBridgeIds ids, String message) {
        Log.e(TAG, "onShowFail=" + message);
        // A show failure clears readiness and is reported as not ready to present, with the SDK
        // message as details.
        mIsAdReady = false;
        setCanRequestAds(true);
        HashMap<String, String> customData = new HashMap<>();
        customData.put("details", message);
        solriNoProviderListener.didFailToPresentAdWithInformation(this,
                customData,
                SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
    }

    @Override
    public void onVideoAdClicked(MBridgeIds ids) {
        Log.e(TAG, "onVideoAdClicked");
    }

    @Override
    public void onVideoComplete(MBridgeIds ids) {
        Log.e(TAG, "onVideoComplete : ");
    }

    @Override
    public void onEndcardShow(MBridgeIds ids) {
        Log.e(TAG, "onEndcardShow : ");
    }

    @Override
    public void updateUserDidProvideConsent(boolean status) {
        super.updateUserDidProvideConsent(status);

        try {
            // Consent is sent only when the OS level is at least lowestSupportedSystemVersion.
            // true maps to consent 1 with do-not-track off, and false maps to 0 with it on.
            // Exceptions are swallowed.
            if (Build.VERSION.SDK_INT >= lowestSupportedSystemVersion()) {
                MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(mContext, status ? 1 : 0);
                MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(!status);
            }
        } catch (Exception e) {
        }
    }

}
