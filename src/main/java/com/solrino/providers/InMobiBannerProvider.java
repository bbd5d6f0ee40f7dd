/*
 * Adapts the InMobi banner SDK to the banner provider base class. Initialization starts the SDK on
 * the UI thread with the first configuration value, and each fetch either reloads the existing
 * banner or, on the UI thread, builds one with a listener and a bottom-centered layout. The
 * listener's success callback sets the ready flag that isReadyToPresentAd combines with the base
 * check, and presentAd then detaches and reattaches the view through the holder fragment. A load
 * failure clears both the flag and the banner reference, so the next fetch builds a new banner.
 * Consent is forwarded to the SDK as a JSON object.
 */
package com.solrino.providers;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.InMobiInitializeHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements {@link SolriNoBannerProvider} for InMobi banner ads
 */
public class InMobiBannerProvider extends SolriNoBannerProvider {

    //region Constants
    public static final int BANNER_WIDTH_PHONE = 320;
    /**
     * All four sizes are in dp and go through toPixelUnits before use; the tablet pair replaces
     * the phone pair only when isDeviceTablet is set.
     */
    public static final int BANNER_HEIGHT_PHONE = 50;

    public static final int BANNER_WIDTH_TABLET = 728;
    public static final int BANNER_HEIGHT_TABLET = 90;
    //endregion

    //region Member Variables
    private InMobiBanner bannerAd;
    /**
     * Set true only by onAdLoadSucceeded; cleared by initializeAdProvider, removeAd and a failed
     * load.
     */
    private boolean mIsBannerAdReady;
    //endregion

    //region Base Methods
    @Override
    public void updateUserDidProvideConsent(boolean hasUserProvidedConsent) {
        JSONObject consentObject = new JSONObject();

        // GDPR applicability is sent as 1 or 0 next to the boolean consent flag.
        int rawUserAffectedByGDPRStr = KaUserConsentManager.isUserAffectedByGDPR() ? 1 : 0;

        try {
            consentObject.put("gdpr_consent_available", hasUserProvidedConsent);
            consentObject.put("gdpr", rawUserAffectedByGDPRStr);
        } catch (JSONException e){ }

        // A JSONException from put is swallowed, so the SDK is updated only if at least one key
        // was stored.
        if ( consentObject.length() > 0 ) {
            InMobiSdk.updateGDPRConsent(consentObject);
        }
    }

    @Override
    public String sdkVersion() {
        return InMobiSdk.getVersion();
    }

    @Override
    public String getNetworkName() {
        return "inmobi";
    }

    @Override
    public String getPlacementId() {
        // The same value is parsed with Long.valueOf when the banner is built, so a non-numeric
        // value throws inside the UI-thread runnable.
        return configurationValue2;
    }

    @Override
    public void initializeAdProvider(final Activity activity) {
        super.initializeAdProvider(activity);
        // Only the SDK start is posted to the UI thread; the flags below are set on the calling
        // thread right away, possibly before the SDK start has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InMobiInitializeHelper.sharedInstance().initializeInMobi(activity, configurationValue1);
            }
        });
        mIsBannerAdReady = false;
        canRequestAds = true;
        isAvailableForTablet = true;
        shouldShowIfAdNotNew = false;
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();
        // Runs after the base bookkeeping; the actual load happens in createInMobiBanner.
        createInMobiBanner();
    }

    @Override
    public boolean isReadyToPresentAd() {
        // Both the base conditions and a completed load are required, so a banner that is still
        // loading is never presented.
        return super.isReadyToPresentAd() && mIsBannerAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        if (isReadyToPresentAd()) {
            solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);
            // Detaching first means a banner that is already shown gets moved rather than added
            // while it still has a parent.
            removeFromParent();
            addToParent();
        } else {
            solriNoProviderListener.didFailToPresentAdWithInformation(this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    @Override
    protected void requestAd() {
        super.requestAd();
    }

    @Override
    public void removeAd() {
        super.removeAd();
        // The view is detached before the reference is dropped, because removeFromParent needs the
        // reference to find the parent.
        removeFromParent();
        if (bannerAd != null) {
            // With the reference gone, the next fetch constructs a new banner instead of reloading
            // this one.
            bannerAd = null;
        }
        mIsBannerAdReady = false;
    }

    @Override
    public void addToParent() {
        // Without a holder fragment nothing is attached, but the loaded banner and its ready flag
        // are kept.
        if (bannerAdsHolderFragment == null)
            return;

        if (bannerAd != null) {
            bannerAdsHolderFragment.addBannerAdView(bannerAd);
        }
    }

    @Override
    public void removeFromParent() {
        if (bannerAd != null && bannerAd.getParent() != null) {
            ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
        }
    }

    /**
     * Creates / Loads the Banner Ad
     */
    private void createInMobiBanner() {
        if (mActivity == null) {
            return;
        }

        if (bannerAd != null) {
            // A reload runs on the calling thread, while creation is posted to the UI thread; a
            // fetch made before that runnable runs still sees null and posts a second creation.
            bannerAd.load();
        } else {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerAd = new InMobiBanner(mActivity, Long.valueOf(configurationValue2));
                    bannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);

                    bannerAd.setListener(new BannerAdEventListener() {
                        @Override
                        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                            super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                            Log.e("InmobiBanner", "Load Failed : " + inMobiAdRequestStatus.getMessage());
                            // A previously loaded banner is still marked ready, so remove it
                            if (mIsBannerAdReady) {
                                // removeAd also detaches the old view, clears the flag and drops
                                // the reference.
                                removeAd();
                            }
                            // Repeated here for the case where the flag was already false and
                            // removeAd was skipped.
                            mIsBannerAdReady = false;
                            bannerAd = null;
                            // A failed load is reported as not ready to present.
                            solriNoProviderListener.didFailToPresentAdWithInformation(InMobiBannerProvider.this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
                        }

                        @Override
                        public void onRequestPayloadCreated(byte[] bytes) {
                            super.onRequestPayloadCreated(bytes);
                        }

                        @Override
                        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
                            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
                        }

                        @Override
                        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                            super.onAdLoadSucceeded(inMobiBanner);
                            mIsBannerAdReady = true;
                            // A successful load is reported as a presentation, although the view
                            // is attached only when presentAd runs.
                            solriNoProviderListener.didPresentAdWithInformation(InMobiBannerProvider.this, null);
                            Log.e("InmobiBanner", "Loaded Banner Ad");
                        }

                        @Override
                        public void onAdDisplayed(InMobiBanner inMobiBanner) {
                            super.onAdDisplayed(inMobiBanner);
                        }

                        @Override
                        public void onAdDismissed(InMobiBanner inMobiBanner) {
                            super.onAdDismissed(inMobiBanner);
                        }

                        @Override
                        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                            super.onAdClicked(inMobiBanner, map);
                        }

                        @Override
                        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                            super.onUserLeftApplication(inMobiBanner);
                        }

                        @Override
                        public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                            super.onRewardsUnlocked(inMobiBanner, map);

                        }
                    });

                    // Layout parameters are set before the first load.
                    setBannerLayoutParams();
                    bannerAd.load();
                    Log.e("InmobiBanner", "Load Banner Ad");
                }
            });
        }
    }

    /**
     * Sets the Banner View's Layout Parameters
     */
    private void setBannerLayoutParams() {
        int banner_height;
        int banner_width;

        // Get banner size
        banner_height = toPixelUnits(BANNER_HEIGHT_PHONE);
        banner_width = toPixelUnits(BANNER_WIDTH_PHONE);
        // Example: at density 2.0 a phone gets 640 by 100 pixels and a tablet gets 1456 by 180.
        if (isDeviceTablet) {
            banner_height = toPixelUnits(BANNER_HEIGHT_TABLET);
            banner_width = toPixelUnits(BANNER_WIDTH_TABLET);
        }

        // Set Banner Layout Style
        RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(banner_width, banner_height);
        bannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The rules keep the banner at the bottom of its RelativeLayout parent, centered
        // horizontally.
        bannerAd.setLayoutParams(bannerLP);
    }

    /**
     * Returns the pixel amount for device density
     * @param dpValue value in density-independent pixels
     * @return value in pixels
     */
    private int toPixelUnits(int dpValue) {
        // Rounds to the nearest pixel, so 50 dp at density 1.5 gives 75.
        return Math.round(dpValue * mActivity.getResources().getDisplayMetrics().density);
    }
    //endregion
}
