/*
 * Shows MoPub banners through a MoPubView. Setup starts MoPub with configurationValue1 as the ad
 * unit and marks the banner unavailable on tablets. fetchBannerAd reloads the existing view, or
 * builds one on the main looper with auto-refresh off. It reports a failure right away when there
 * is no activity or the SDK is not initialized. A successful load marks the banner ready and
 * reports it as presented. A failure destroys the view, so the next fetch builds a new one.
 * presentAd re-attaches the view to the banner holder fragment.
 */
package com.solrino.providers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.MoPubInitializeHelper;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerProvider extends SolriNoBannerProvider implements MoPubView.BannerAdListener, KaUserConsent {

    private MoPubView moPubView;
    /**
     * Set by onBannerLoaded and cleared by onBannerFailed and removeAd.
     */
    private boolean mIsBannerAdReady;

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        // The banner is available only when the device is not a tablet.
        isAvailableForTablet = !isDeviceTablet;

        // Initialize MoPub SDK
        MoPubInitializeHelper.sharedInstance().initializeMoPub(activity, configurationValue1);

        mIsBannerAdReady = false;
        canRequestAds = true;
    }

    @Override
    public void fetchBannerAd() {
        createMoPubBannerAd();
    }

    @Override
    public void addToParent() {
        if (moPubView != null) {
            // Before the first load, and after a failure or removeAd, there is no view and nothing
            // is added.
            bannerAdsHolderFragment.addBannerAdView(moPubView);
        }
    }

    @Override
    public String getPlacementId() {
        return configurationValue1;
    }

    @Override
    public boolean isReadyToPresentAd() {
        // Ready means the base check passes, a banner has loaded and the provider is enabled.
        return super.isReadyToPresentAd() && mIsBannerAdReady && isEnabled;
    }

    @Override
    public void updateUserDidProvideConsent(boolean status) {
        final PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
        // If MoPub returns no manager, the consent change is dropped.
        if (mgr != null) {
            if (status){
                mgr.grantConsent();
            }
            else{
                mgr.revokeConsent();
            }
        }
    }

    //region MoPubBannerAd
    /*************
     MOPUB ADs
     *************/
    private void createMoPubBannerAd() {
        // With no activity, an internal failure is reported and no view is built.
        if (mActivity == null) {
            solriNoProviderListener.didFailToPresentAdWithInformation(this,
                    null,
                    SolriNoProviderError.SolriNoProviderErrorInternal);
            //Failed to create banner ad
            return;
        }

        // An uninitialized SDK is reported as not ready. A later fetchBannerAd must retry.
        if (!MoPub.isSdkInitialized()) {
            solriNoProviderListener.didFailToPresentAdWithInformation(this,
                    null,
                    SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
            return;
        }


        // An existing view is reused and only reloaded.
        if (moPubView != null) {
            moPubView.loadAd();
        } else {
            // The view is built on the main looper, so moPubView stays null until the posted
            // runnable runs.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    moPubView = new MoPubView(mActivity);
                    moPubView.setBannerAdListener(MoPubBannerProvider.this);
                    moPubView.setAdUnitId(configurationValue1);
                    // With auto-refresh off, a new banner loads only when fetchBannerAd is called
                    // again.
                    moPubView.setAutorefreshEnabled(false);
                    moPubView.loadAd();
                    Log.e("MoPubBanner", "Load ad");
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        Log.e("MoPubBanner", "Ad Loaded");
        mIsBannerAdReady = true;
        // A completed load is what gets reported as presented.
        solriNoProviderListener.didPresentAdWithInformation(this, null);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        Log.e("MoPubBanner", "Ad Fails " + errorCode.toString());
        // A banner that had loaded earlier is first taken down through removeAd, which also
        // detaches it from its parent.
        if (mIsBannerAdReady) {
            removeAd();
        }

        mIsBannerAdReady = false;
        if (moPubView != null) {
            moPubView.destroy();
        }

        // The view is dropped so the next createMoPubBannerAd builds a fresh one instead of
        // reloading.
        moPubView = null;
        solriNoProviderListener.didFailToPresentAdWithInformation(this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }

    @Override
    public String sdkVersion() {
        // Returns a fixed SDK version string.
        return "5.18.0";
    }

    @Override
    public void presentAd() {
        super.presentAd();

        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);

        // Detaching first matters because Android's addView throws if the view already has a
        // parent.
        removeFromParent();
        addToParent();
    }

    @Override
    public void removeFromParent() {
        // Only a view that is currently attached is removed, so repeated calls do nothing.
        if (moPubView != null && moPubView.getParent() != null) {
            ((ViewGroup) moPubView.getParent()).removeView(moPubView);
        }
    }

    @Override
    public void removeAd() {
        super.removeAd();
        removeFromParent();
        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }

        // Once the view is destroyed, readiness is cleared so isReadyToPresentAd fails until the
        // next load.
        mIsBannerAdReady = false;

    }

    @Override
    public String getNetworkName() {
        return "mopub";
    }

    @Override
    protected void requestAd() {
        // Nothing beyond the base request happens here. Banners load through fetchBannerAd.
        super.requestAd();
    }
    //endregion

}
