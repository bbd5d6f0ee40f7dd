/*
 * Plays Unity Ads rewarded videos for the placement in configurationValue2 through the shared
 * UnityAdsHelper, which this provider joins as an IUnityAdsListener. Ready, start and finish
 * events for that placement become solriNoProviderListener calls. A reward is reported only for a
 * completed view. Consent is stored as Unity MetaData.
 */
package com.solrino.providers;

import android.app.Activity;

import com.solrino.core.SolriNoProviderError;
import com.solrino.helpers.UnityAdsHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsVideoProvider extends SolriNoVideoProvider implements IUnityAdsListener {

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        UnityAdsHelper unityAdsHelper = UnityAdsHelper.instance;
        unityAdsHelper.initialize(mActivity, configurationValue1, false);
        // Registering with the helper is what routes the ready, start and finish callbacks below
        // to this provider.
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
        // Events for other placements are ignored.
        if (placementId.equals(configurationValue2)) {
            if (finishState == UnityAds.FinishState.COMPLETED) {
                // A completed view is reported as dismissed first, then rewarded with amount 0, in
                // that order.
                solriNoProviderListener.didDismissAdWithInformation(this, null);
                solriNoProviderListener.didGiveRewardWithInformation(this, null, 0);
            } else if (finishState == UnityAds.FinishState.ERROR) {
                solriNoProviderListener.didFailToPresentAdWithInformation(this, null, SolriNoProviderError.SolriNoProviderErrorInternal);
            } else if (finishState == UnityAds.FinishState.SKIPPED) {
                // A skip is reported as a Skipped presentation failure, so no reward follows; an
                // error becomes an internal failure.
                solriNoProviderListener.didFailToPresentAdWithInformation(this, null, SolriNoProviderError.SolriNoProviderErrorSkipped);
            }
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if(placementId.equals(configurationValue2)) {
            // Readiness of this placement is reported as a preload, which the interstitial
            // provider does not do.
            solriNoProviderListener.didPreloadAdWithInformation(this,null);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (placementId.equals(configurationValue2)) {
            solriNoProviderListener.didPresentAdWithInformation(this, null);
        }
    }

    @Override
    public void presentAd() {
        super.presentAd();

        // The attempt is reported first, then UnityAds.isReady is checked directly instead of
        // isReadyToPresentAd.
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

        // gdpr.consent and privacy.consent go through two separately committed MetaData objects;
        // with no activity nothing is written.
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
