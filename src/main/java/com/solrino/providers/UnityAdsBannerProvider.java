/*
 * Shows a Unity Ads banner for the placement in configurationValue2 inside a holder fragment.
 * fetchBannerAd tears down any existing banner, then builds and loads a new BannerView on the UI
 * thread. The load listener sets mIsBannerAdReady and reopens canRequestAds on either outcome.
 * presentAd moves the banner view into the fragment, removeAd detaches and destroys it, and
 * consent is written as Unity MetaData.
 */
package com.solrino.providers;

import android.app.Activity;
import android.view.ViewGroup;

import com.solrino.core.SolriNoProviderError;
import com.solrino.helpers.UnityAdsHelper;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityAdsBannerProvider extends SolriNoBannerProvider implements KaUserConsent {
    private BannerView mAdView;
    /**
     * True only between a successful load and the next failure or removeAd; isReadyToPresentAd
     * returns it after the base check.
     */
    private boolean mIsBannerAdReady;

    private static final String TAG = "UnityBanner";

    private void createAndLoadBannerView() {
        // The banner size comes from getDynamicSize for the activity; configurationValue2 is
        // passed as the placement.
        mAdView = new BannerView(mActivity, configurationValue2, UnityBannerSize.getDynamicSize(mActivity));
        mAdView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                mIsBannerAdReady = true;
                // Presentation is reported as soon as the banner loads, not when presentAd
                // attaches it.
                solriNoProviderListener.didPresentAdWithInformation(UnityAdsBannerProvider.this, null);
                canRequestAds = true;
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                Log.e(TAG, "Ad Failed : ErrorCode: " + bannerErrorInfo.errorCode + " " + bannerErrorInfo.errorMessage);
                // If a banner that was ready fails to reload, removeAd detaches and destroys it
                // first.
                if (mIsBannerAdReady) {
                    removeAd();
                }

                mIsBannerAdReady = false;
                if (mAdView != null) {
                    // Any remaining view is destroyed so a failed banner is not kept.
                    mAdView.destroy();
                }
                mAdView = null;
                solriNoProviderListener.didFailToPresentAdWithInformation(UnityAdsBannerProvider.this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
                canRequestAds = true;
            }

            @Override
            public void onBannerClick(BannerView bannerView) {
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
            }
        });

        mAdView.load();
    }

    @Override
    public boolean isAvailableForTablet() {
        return true;
    }

    private void reCreateUnityBannerAd() {

        if (mActivity == null) {
            return;
        }

        // The old banner is detached and destroyed before a new one is made, so only one
        // BannerView is held.
        if (mAdView != null) {
            removeAd();
        }

        // runOnUiThread runs the creation at once when already on the UI thread and queues it
        // otherwise.
        mActivity.runOnUiThread(() -> createAndLoadBannerView());
    }

    @Override
    public void addToParent() {

        // Without a holder fragment or a loaded view this does nothing.
        if (bannerAdsHolderFragment == null) {
            return;
        }

        if (mAdView != null) {
            bannerAdsHolderFragment.addBannerAdView(mAdView);
        }
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();
        reCreateUnityBannerAd();
        // Set after the recreation is queued; both load callbacks set it back to true.
        canRequestAds = false;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        mActivity = activity;

        UnityAdsHelper unityAdsHelper = UnityAdsHelper.instance;
        // The shared helper gets configurationValue1, while the banner itself uses
        // configurationValue2.
        unityAdsHelper.initialize(mActivity, configurationValue1, false);
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        return mIsBannerAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);

        // Detaching first means the view has no parent when it is handed to the holder, so
        // repeated calls just move it.
        removeFromParent();
        addToParent();
    }

    @Override
    public void removeAd() {
        super.removeAd();
        removeFromParent();

        // destroy banner
        if (mAdView != null) {
            Log.e(TAG, "Destroyed");
            mAdView.destroy();
            mAdView = null;
        }

        // Cleared even when no view existed.
        mIsBannerAdReady = false;
    }

    @Override
    public void removeFromParent() {

        // Only a view that currently has a parent is removed, and that parent is cast to
        // ViewGroup.
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        // Two separate MetaData objects each commit one key, gdpr.consent and privacy.consent,
        // with the same value; with no activity nothing is written.
        MetaData metaData = new MetaData(activity);
        metaData.set("gdpr.consent", userDidProvideConsent);
        //Save the updated consent status
        metaData.commit();

        metaData = new MetaData(activity);
        metaData.set("privacy.consent", userDidProvideConsent);
        //Save the updated consent status
        metaData.commit();
    }

}
