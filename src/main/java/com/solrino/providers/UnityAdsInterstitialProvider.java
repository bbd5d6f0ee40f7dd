/*
 * Plays Unity Ads interstitials for the placement in configurationValue2 through the shared
 * UnityAdsHelper, which this provider joins as an IUnityAdsListener. Readiness and showing query
 * UnityAds for that placement. Only start and finish events for that placement reach
 * solriNoProviderListener. Consent is stored as Unity MetaData.
 */
package com.solrino.providers;

import android.app.Activity;

import com.solrino.core.SolriNoProviderError;
import com.solrino.helpers.UnityAdsHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsInterstitialProvider extends SolriNoInterstitialProvider implements IUnityAdsListener {

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        UnityAdsHelper unityAdsHelper = UnityAdsHelper.instance;
        // Uses mActivity as it stands after super.initializeAdProvider; adding this listener to
        // the helper is what routes the start and finish callbacks below here.
        unityAdsHelper.initialize(mActivity, configurationValue1, false);
        unityAdsHelper.addUnityAdsListener(this);
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        return UnityAds.isReady(configurationValue2);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Events for other placements are ignored. A completed or a skipped interstitial both
        // count as dismissed, an error becomes an internal presentation failure, and any other
        // finish state reports nothing.
        if (placementId.equals(configurationValue2)) {
            if (finishState == UnityAds.FinishState.COMPLETED) {
                solriNoProviderListener.didDismissAdWithInformation(this, null);
            } else if (finishState == UnityAds.FinishState.ERROR) {
                solriNoProviderListener.didFailToPresentAdWithInformation(this, null, SolriNoProviderError.SolriNoProviderErrorInternal);
            } else if (finishState == UnityAds.FinishState.SKIPPED) {
                solriNoProviderListener.didDismissAdWithInformation(this, null);
            }
        }
    }

    @Override
    public void onUnityAdsReady(String s) {
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (placementId.equals(configurationValue2)) {
            // Presentation is reported when Unity starts playing this placement, not when show is
            // called.
            solriNoProviderListener.didPresentAdWithInformation(this, null);
        }
    }

    @Override
    public void presentAd() {
        super.presentAd();
        // The attempt is reported first, then UnityAds.isReady is checked directly, so the base
        // class readiness gate is bypassed here.
        solriNoProviderListener.didAttempToPresentAdWithInformation(this, null);

        if (UnityAds.isReady(configurationValue2)) {
            UnityAds.show(getActivity(), configurationValue2);
        } else {
            solriNoProviderListener.didFailToPresentAdWithInformation(this, null, SolriNoProviderError.SolriNoProviderErrorNotReadyToPresent);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // gdpr.consent and privacy.consent are written through two separately committed MetaData
        // objects; with no activity nothing is written.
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
