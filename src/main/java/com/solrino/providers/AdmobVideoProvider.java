/*
 * Loads AdMob rewarded video ads for the SolriNo framework, without the delayed load, revenue
 * tracking or IronSource calls of the mediation video provider. requestAd calls loadAd unless an
 * ad is already ready. loadAd runs RewardedAd.load on the UI thread, and its callbacks store the
 * ad and route into the onRewardedVideoAd* methods. onRewardedVideoAdLoaded attaches full-screen
 * callbacks and marks the ad ready in a main-thread post, after which isReadyToPresentAd can
 * report true. Presentation is left to the superclass.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.AdMobInitializeHelper;

import java.util.HashMap;

public class AdmobVideoProvider extends SolriNoVideoProvider {

    private final String TAG = "AdmobRVUpdated";
    private RewardedAd mAd;
    /**
     * Set true only in the posted task of onRewardedVideoAdLoaded, and cleared on close, on a
     * failed load or on a show failure.
     */
    private boolean mIsAdReadyToPresent = false;

    /**
     * Adds rdp and npa extras, and updates the helper's RDP setting, only when a consent data
     * source exists and the user has not consented.
     */
    private AdRequest getAdRequest()
    {
        Bundle extras = new Bundle();
        if (userConsentDatasource!=null ){
            if (!KaUserConsentManager.getSharedInstance().getUserConsent() ){
                extras.putInt("rdp", 1);
                AdMobInitializeHelper.sharedInstance().setRDP(this.mActivity, 1);	// indicates that you don't want your devices to be served personalized ads.
                extras.putString("npa", "1");
            }
        }
        AdRequest.Builder builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest request = builder.build();

        return request;
    }
    private void loadAd()
    {
        final Activity activity = getActivity();
        // Without an activity only didFailToFetchAd is set; canRequestAds is left unchanged here.
        if (activity == null)
        {
            didFailToFetchAd = true;
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RewardedAd.load(activity, configurationValue1,
                        getAdRequest(), new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                onRewardedVideoAdFailedToLoad(loadAdError.getCode());
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd Ad) {
                                // The ad is stored before onRewardedVideoAdLoaded, which uses mAd
                                // straight away.
                                mAd = Ad;
                                onRewardedVideoAdLoaded();
                            }
                        });
            }
        });


    }



    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        // With a null activity the flags keep their values and the provider is not opened for
        // requests.
        if (activity == null) {
            return;
        }

        canRequestAds = true;
        didFailToFetchAd = false;
    }

    @Override
    public boolean isReadyToPresentAd()
    {
        if (!super.isReadyToPresentAd()) {
            return false;
        }
        if (mAd == null) return false;
        return mIsAdReadyToPresent;
    }



    /**
     * Runs on dismissal: requests reopen, and the listener is told before the ad is dropped.
     */
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed " + identifier);
        canRequestAds = true;
        solriNoProviderListener.didDismissAdWithInformation(AdmobVideoProvider.this, null);
        mAd = null;
        mIsAdReadyToPresent = false;
    }

    /**
     * A failed load leaves mAd as it was and only resets the flags.
     */
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad " + errorCode);
        canRequestAds = true;
        didFailToFetchAd = true;
        mIsAdReadyToPresent = false;
    }

    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded " + identifier);

        mAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                onRewardedVideoAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // A show failure drops the ad and is reported as NotReadyToPresent, whatever the
                // error code; canRequestAds is not changed here.
                super.onAdFailedToShowFullScreenContent(adError);
                HashMap<String, String> data = new HashMap<>();
                data.put("details", "Not ready to present Ad");
                mAd = null;
                mIsAdReadyToPresent = false;
                solriNoProviderListener.didFailToPresentAdWithInformation(AdmobVideoProvider.this, data, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                onRewardedVideoAdOpened();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

        // The null check skips marking readiness if the ad was cleared before this post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAd == null) return;
                mIsAdReadyToPresent = true;
                didFailToFetchAd = false;
                solriNoProviderListener.didPreloadAdWithInformation(AdmobVideoProvider.this, null);
            }
        });
    }

    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened " + identifier);
        solriNoProviderListener.didPresentAdWithInformation(AdmobVideoProvider.this, null);
    }

    @Override
    protected void requestAd() {
        super.requestAd();
        // A ready ad is kept; otherwise a new load starts, and canRequestAds is not changed.
        if (isReadyToPresentAd()) return;

        loadAd();
    }

    @Override
    public void presentAd() {
        // Presentation is whatever the superclass's presentAd does; this class adds nothing to it.
        super.presentAd();
    }

}
