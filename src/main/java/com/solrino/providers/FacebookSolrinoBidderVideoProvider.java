/*
 * Loads a Facebook rewarded video through header bidding within the SolriNo video-provider flow.
 * initializeAdProvider obtains a bidder token on a background thread, builds a FacebookBidder for
 * the rewarded-video format, and then allows requests. requestAd requests a bid synchronously,
 * keeps its price as the CPM, and loads a RewardedVideoAd for the bid's placement with the bid
 * payload. The provider is its own RewardedVideoAdListener: a load reports a preload, the logged
 * impression reports presentation, and closing the video reports dismissal and re-enables
 * requests.
 */
package com.solrino.providers;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.solrino.core.SolriNoBidderInterface;
import com.alvolor.sharedlibs.utils.Log;

public class FacebookSolrinoBidderVideoProvider extends SolriNoVideoProvider
        implements RewardedVideoAdListener, SolriNoBidderInterface {

    private static final String NAME = "biddingVid";
    private static final String TAG = "FBBidNewVid";

    private double mCPMValue;

    private FacebookBidder mFacebookBidder;
    @Nullable
    private RewardedVideoAd mFacebookRewardedVideoAd;
    protected String mToken;
    protected boolean mIsShowing = false;
    private FacebookAdBidFormat mAdBidFormat = FacebookAdBidFormat.REWARDED_VIDEO;

    /**
     * Depends on mToken, so it is only called after the token fetch in initializeAdProvider.
     */
    private FacebookBidder getFacebookBidder() {
        return (FacebookBidder) new FacebookBidder.Builder(
                configurationValue1,
                configurationValue2,
                mAdBidFormat,
                mToken
                ).setTestMode(false).build();
    }

    /**
     * The previous rewarded ad is destroyed before a new one is created, so at most one is held.
     * Passing the bid payload to withBid makes the load serve that bid.
     */
    private void loadAd(final Bid bid){
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.destroy();
        }
        mFacebookRewardedVideoAd = new RewardedVideoAd(mContext, bid.getPlacementId());
        RewardedVideoAdListener rewardedVideoAdListener = this;
        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = mFacebookRewardedVideoAd.buildLoadAdConfig()
                .withAdListener(rewardedVideoAdListener)
                .withBid(bid.getPayload())
                .build();
        mFacebookRewardedVideoAd.loadAd(loadAdConfig);
    }

    /**
     * Does nothing if no ad exists or it has not finished loading.
     */
    public void showAd() {
        if (mFacebookRewardedVideoAd != null && mFacebookRewardedVideoAd.isAdLoaded()) {
            mFacebookRewardedVideoAd.show();
        }
    }

    @Override
    public double eventValue() {
        // For example, a bid price of 250.0 yields 250.0 / 1000.0 / 100.0 = 0.0025.
        return getCpmValue() / 1000.0 / 100.0;
    }

    @Override
    public double getCpmValue() {
        return mCPMValue;
    }

    @Override
    public void initializeAdProvider(final Activity activity) {
        super.initializeAdProvider(activity);
        // Requests stay blocked until this thread has set both mToken and mFacebookBidder.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mToken = BidderTokenProvider.getBidderToken(activity);
                mFacebookBidder = getFacebookBidder();
                onInitializationFinish();
            }
        });
        initThread.start();
    }

    @Override
    public void onAdClicked(Ad ad) {
        solriNoProviderListener.didClickAdWithInformation(this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        didFailToFetchAd = false;
        solriNoProviderListener.didPreloadAdWithInformation(this, null);
        Log.e(TAG,"Rewarded video ad is loaded and ready to be displayed!");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Re-enabling requests lets the next requestAd fetch a new bid after a failed load.
        canRequestAds = true;
        didFailToFetchAd = true;
        Log.e(TAG,"Rewarded video ad failed to load: " + adError.getErrorMessage());
    }

    protected void onInitializationFinish() {
        canRequestAds = true;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Presentation is reported when the impression is logged, not when show is called.
        solriNoProviderListener.didPresentAdWithInformation(this, null);
    }

    @Override
    public void onRewardedVideoClosed() {
        mIsShowing = false;
        canRequestAds = true;
        solriNoProviderListener.didDismissAdWithInformation(this, null);
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    protected void requestAd() {
        super.requestAd();
        // Blocks further requests until the video closes or the load fails.
        canRequestAds = false;
        requestBid();
    }

    public void requestBid() {
        Bid bid = mFacebookBidder.requestBid(NAME);
        mCPMValue = bid.getPrice();
        Log.e(TAG, "REQUEQST BID : " + bid.getCurrency() + " " + bid.getPrice() + " " + bid.getBidderName() + " " + bid.getPayload());
        loadAd(bid);
    }

    @Override
    @Nullable
    public Class getClassToDisable() {
        return null;
    }
}
