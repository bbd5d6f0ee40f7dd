/*
 * Loads and shows AdMob rewarded video ads through mediation for the SolriNo framework. requestAd
 * closes further requests and calls loadAd, which starts a thread whose only job is to post the
 * real RewardedAd.load to the main looper with a 5000 ms delay. The load callbacks route into the
 * onRewardedVideoAd* methods, which keep mAd, mIsAdReadyToPresent, canRequestAds and
 * didFailToFetchAd in step and notify the listener. onRewardedVideoAdLoaded attaches revenue and
 * full-screen callbacks, then marks the ad ready in a main-thread post. presentAd shows whatever
 * ad is held, on the main thread, and reports the earned reward.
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
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.AdMobInitializeHelper;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;

import java.util.HashMap;

public class AdMobMediationVideoProvider extends SolriNoVideoProvider {

    private final String TAG = "AdmobRVUpdated";
    /**
     * The loaded rewarded ad. It is set by the load callback before onRewardedVideoAdLoaded runs,
     * and cleared on close or on a show failure.
     */
    private RewardedAd mAd;
    /**
     * Set true only in the main-thread post of onRewardedVideoAdLoaded, so an ad can be held for a
     * short time without being ready.
     */
    private boolean mIsAdReadyToPresent = false;

    /**
     * Extras are set only when a consent data source exists and the user has not consented. Then
     * rdp and npa are added and the helper's RDP setting is updated; otherwise the bundle stays
     * empty.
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
    private void loadAd() {

        final Activity activity = getActivity();
        // Without an activity the load counts as failed and requests reopen, so requestAd may try
        // again later.
        if (activity == null) {
            canRequestAds = true;
            didFailToFetchAd = true;
            return;
        }
        // The new thread only posts to the main looper, so the load itself runs on the main
        // thread, about 5000 ms after requestAd.
        Thread adLoadThread = new Thread(new Runnable(){

            @Override
            public void run() {

                Log.e("AdmobMediationRV", "loadAd " );
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The activity captured before the delay is used,
                                                                        // even if getActivity returns something else by the
                                                                        // time the load runs.
                                                                        RewardedAd.load(activity, configurationValue1,
                                                                                getAdRequest(), new RewardedAdLoadCallback() {
                                                                                    @Override
                                                                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                                                        // Failures go to onRewardedVideoAdFailedToLoad with
                                                                                        // the error code, and that method only resets flags.
                                                                                        onRewardedVideoAdFailedToLoad(loadAdError.getCode());
                                                                                        Log.e("AdmobMediationRV", "onAdFailedToLoad  " + loadAdError.toString());
                                                                                    }

                                                                                    @Override
                                                                                    public void onAdLoaded(@NonNull RewardedAd Ad) {
                                                                                        // mAd must be set before onRewardedVideoAdLoaded,
                                                                                        // because that method uses it at once.
                                                                                        mAd = Ad;
                                                                                        onRewardedVideoAdLoaded();
                                                                                        Log.e("AdmobMediationRV", "onAdLaoded " );
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                        , 5000);
            }
        }
        );
        adLoadThread.start();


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
        // Needs superclass readiness, a held ad and the ready flag. The flag is set one
        // main-thread post after the load succeeds.
        if (!super.isReadyToPresentAd()) {
            return false;
        }
        if (mAd == null) return false;
        return mIsAdReadyToPresent;
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // IronSource is told of each activity pause and resume, alongside the superclass.
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        IronSource.onResume(activity);
    }

    /**
     * Called on dismissal: requests reopen, and the listener is notified with no information map
     * before the ad and the ready flag are cleared.
     */
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed " + identifier);
        canRequestAds = true;
        solriNoProviderListener.didDismissAdWithInformation(AdMobMediationVideoProvider.this, null);
        mAd = null;
        mIsAdReadyToPresent = false;
    }

    /**
     * Resets the flags so that the next requestAd loads again; mAd is not touched here.
     */
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad " + identifier);
        canRequestAds = true;
        didFailToFetchAd = true;
        mIsAdReadyToPresent = false;
    }

    /**
     * Wires up the newly stored mAd. Paid events record revenue in AnalyticsManager, dividing
     * micros so that 250000 becomes 0.25. Full-screen events go to the close and open handlers, or
     * reset state on a show failure.
     */
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded " + identifier);

        mAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                AnalyticsManager.getInstance().setLastAdMobVideoCurrencyCode(adValue.getCurrencyCode());
                AnalyticsManager.getInstance().setLastAdMobVideoValue(((double) adValue.getValueMicros() / 1000000));
                AnalyticsManager.getInstance().setLastAdMobVideoPrecisionType(adValue.getPrecisionType());
                AnalyticsManager.getInstance().setLastAdMobVideoAdNetwork(mAd.getResponseInfo().getMediationAdapterClassName());
            }
        });

        mAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                onRewardedVideoAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Any show failure, whatever its code, clears the ad, reopens requests and is
                // reported as NotReadyToPresent with a details entry.
                super.onAdFailedToShowFullScreenContent(adError);
                canRequestAds = true;
                mAd = null;
                mIsAdReadyToPresent = false;
                HashMap<String, String> data = new HashMap<>();
                data.put("details", "Not ready to present Ad");
                solriNoProviderListener.didFailToPresentAdWithInformation(AdMobMediationVideoProvider.this, data, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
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

        // Readiness is set in a separate main-thread post. The null check skips it if the ad was
        // cleared before the post runs; only after that is the preload reported.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAd == null) return;
                mIsAdReadyToPresent = true;
                didFailToFetchAd = false;
                solriNoProviderListener.didPreloadAdWithInformation(AdMobMediationVideoProvider.this, null);
            }
        });
    }

    /**
     * Relays the full-screen show event to the listener with no information map.
     */
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened " + identifier);
        solriNoProviderListener.didPresentAdWithInformation(AdMobMediationVideoProvider.this, null);
    }

    @Override
    public void presentAd() {
        super.presentAd();
        // The attempt is reported with customData before the show is scheduled, while the later
        // present and dismiss events carry null.
        solriNoProviderListener.didAttempToPresentAdWithInformation(AdMobMediationVideoProvider.this, customData);

        // Showing runs on the main looper, and it checks only that an ad is held, not the ready
        // flag.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAd != null) {
                        // Admob In-video callback
                        mAd.show(getActivity(), new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Each earned reward is reported with customData and an amount of
                                // 0; the RewardItem itself is not read.
                                solriNoProviderListener.didGiveRewardWithInformation(AdMobMediationVideoProvider.this, customData, 0);
                            }
                        });
                    } else {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("details", "Not ready to present Ad");
                        solriNoProviderListener.didFailToPresentAdWithInformation(AdMobMediationVideoProvider.this, data, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
                    }
                } catch (Exception e) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("details", e.getMessage());
                    // Any exception thrown while showing is reported as an Internal error, with
                    // the exception's message as the details.
                    solriNoProviderListener.didFailToPresentAdWithInformation(AdMobMediationVideoProvider.this, data, SolriNoProviderError.SolriNoProviderErrorInternal);

                }

            }
        });

    }

    @Override
    protected void requestAd() {
        super.requestAd();
        // An ad that is already ready is kept; otherwise requests close and a delayed load begins.
        if (isReadyToPresentAd()) return;

        canRequestAds = false;
        loadAd();
    }

}
