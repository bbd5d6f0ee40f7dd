/*
 * Loads a Facebook interstitial through header bidding within the SolriNo video-provider flow.
 * initializeAdProvider fetches a bidder token on a background thread and builds a FacebookBidder
 * from configurationValue1, configurationValue2, the interstitial format and that token. Only
 * after that does it set canRequestAds. Each requestAd asks the bidder for a bid synchronously,
 * stores the bid price for getCpmValue, and loads an InterstitialAd for the bid's placement with
 * the bid payload. Load, display, click and dismiss callbacks arrive on this object and either
 * update the request flags or notify solriNoProviderListener.
 */
package com.solrino.providers;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.solrino.core.SolriNoBidderInterface;
import com.alvolor.sharedlibs.utils.Log;

public class FacebookSolrinoBidderInterstitialProvider extends SolriNoVideoProvider
        implements SolriNoBidderInterface, InterstitialAdListener {

    private static final String NAME = "biddingVid";
    private static final String TAG = "FBBidNewInt";

    private double mCPMValue;

    private FacebookBidder mFacebookBidder;
    @Nullable
    private InterstitialAd facebookInterstitialAd;
    protected String mToken;
    protected boolean mIsShowing = false;
    private FacebookAdBidFormat mAdBidFormat = FacebookAdBidFormat.INTERSTITIAL;

    /**
     * Must run after mToken is assigned, because the token is built into the bidder.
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
     * Replaces any earlier ad: the old one is destroyed before a new one is created for the
     * winning bid's placement id. withBid ties the load to that bid's payload.
     */
    private void loadAd(final Bid bid){
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = new InterstitialAd(mContext, bid.getPlacementId());
        InterstitialAdListener interstitialAdListener = this;
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = facebookInterstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .withBid(bid.getPayload())
                .build();
        facebookInterstitialAd.loadAd(loadAdConfig);
    }

    public void showAd() {
        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
            facebookInterstitialAd.show();
        }
    }

    @Override
    public double eventValue() {
        // getCpmValue returns a double, so the division is done in floating point: a bid price of
        // 250.0 gives 250 / 1000 / 100 = 0.0025.
        return getCpmValue() / 1000 / 100;
    }

    @Override
    public double getCpmValue() {
        return mCPMValue;
    }

    @Override
    public void initializeAdProvider(final Activity activity) {
        super.initializeAdProvider(activity);
        // The token is fetched off the calling thread, and canRequestAds becomes true only after
        // both the token and the bidder are set.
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
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        didFailToFetchAd = true;
        canRequestAds = true;
    }

    protected void onInitializationFinish() {
        canRequestAds = true;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        solriNoProviderListener.didDismissAdWithInformation(this, customData);
        canRequestAds = true;
        facebookInterstitialAd.destroy();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        solriNoProviderListener.didPresentAdWithInformation(this, customData);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    protected void requestAd() {
        super.requestAd();
        // Stays false until a load error or a dismissal sets it back to true.
        canRequestAds = false;
        requestBid();
    }

    public void requestBid() {
        // Needs the initialization thread to have finished, since mFacebookBidder is assigned
        // there. The price is kept even if the load that follows fails.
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
