/*
 * Adapts the InMobi interstitial SDK to the interstitial provider base class. Initialization
 * starts the SDK on the calling thread and opens requests. requestAd builds the interstitial once
 * with a shared listener, posts its load to the UI thread, and closes canRequestAds until the load
 * fails or the ad is dismissed. Readiness comes from the SDK's isReady on the held ad, and
 * presentAd reports an attempt, then either shows the ad or reports why it could not.
 */
package com.solrino.providers;

import android.app.Activity;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.solrino.core.SolriNoProviderError;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.ads.InMobiInitializeHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements {@link SolriNoInterstitialProvider} for InMobi interstitial ads
 */
public class InMobiInterstitialProvider extends SolriNoInterstitialProvider {

    //region Member Variables
    private InMobiInterstitial inMobiInterstitialAd;

    /**
     * One listener is shared by every interstitial this provider creates. A successful load only
     * clears didFailToFetchAd and leaves canRequestAds false, so no new request starts while a
     * loaded ad is waiting; only a dismissal or a failure reopens requests.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            solriNoProviderListener.didClickAdWithInformation(InMobiInterstitialProvider.this);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            canRequestAds = true;
            solriNoProviderListener.didDismissAdWithInformation(InMobiInterstitialProvider.this, customData);
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Marks the fetch as failed and reopens requests so the next request can try again.
            didFailToFetchAd = true;
            canRequestAds = true;
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            solriNoProviderListener.didPresentAdWithInformation(InMobiInterstitialProvider.this, customData);
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            didFailToFetchAd = false;
        }
    };
    //endregion

    //region Base Override Methods
    @Override
    public void updateUserDidProvideConsent(boolean hasUserProvidedConsent) {

        JSONObject consentObject = new JSONObject();

        // GDPR applicability is sent as 1 or 0 next to the boolean consent flag.
        int rawUserAffectedByGDPRStr = KaUserConsentManager.isUserAffectedByGDPR() ? 1 : 0;

        try {
            consentObject.put("gdpr_consent_available", hasUserProvidedConsent);
            consentObject.put("gdpr", rawUserAffectedByGDPRStr);
        } catch (JSONException e){

        }
        // A JSONException from put is swallowed, so the SDK is updated only if at least one key
        // was stored.
        if ( consentObject.length() > 0 )
        {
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
        // This value is parsed with Long.valueOf when the interstitial is built, so it must be
        // numeric.
        return configurationValue2;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        this.mActivity = activity;
        // Unlike the banner provider, the SDK start is not posted to the UI thread here.
        InMobiInitializeHelper.sharedInstance().initializeInMobi(mActivity, configurationValue1);
        canRequestAds = true;
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (inMobiInterstitialAd != null) {
            // Defers to the SDK, so the ad is ready only after its load has completed.
            return inMobiInterstitialAd.isReady();
        } else {
            return false;
        }
    }

    @Override
    public void presentAd() {
        // The attempt is reported before the readiness check, so each call reports an attempt
        // followed by either a show or a failure.
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);

        if (isReadyToPresentAd()) {
            try {
                inMobiInterstitialAd.show();
            } catch (Exception e) {
                // Any exception thrown by show is reported as an internal error instead of
                // propagating.
                solriNoProviderListener.didFailToPresentAdWithInformation(InMobiInterstitialProvider.this, customData, SolriNoProviderError.SolriNoProviderErrorInternal);
            }
        } else {
            solriNoProviderListener.didFailToPresentAdWithInformation(InMobiInterstitialProvider.this, customData, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    @Override
    protected void destroyAd() {
        // With the reference cleared, the next request constructs a new interstitial.
        inMobiInterstitialAd = null;
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        if (mActivity == null) {
            return;
        }

        // An ad that is already loaded is kept instead of being reloaded; after a load starts,
        // requests stay closed until the listener reopens them.
        if (!isReadyToPresentAd()) {
            createInMobiInterstitialAd();
            canRequestAds = false;
        }
    }
    //endregion

    //region Private
    private void createInMobiInterstitialAd() {
        if (mActivity == null) {
            return;
        }

        // The interstitial is reused across loads, so only the first request, or one made after
        // destroyAd, constructs it.
        if (inMobiInterstitialAd == null) {
            inMobiInterstitialAd = new InMobiInterstitial(mActivity, Long.valueOf(configurationValue2), mInterstitialAdEventListener);
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is read when the runnable runs on the UI thread, not when the load is
                // posted.
                inMobiInterstitialAd.load();
                Log.e("Solrino", "Placement : " + name() + " load ad.");
            }
        });
    }
    //endregion
}
