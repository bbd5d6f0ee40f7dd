/*
 * Drives the startup consent flow: the constructor registers a listener with
 * ConsentManagerWrapper, and initConsentForm later asks the wrapper to gather consent only when
 * every check in canShowConsentForm passes. The listener forwards GDPR applicability to the
 * wrapper, starts ad requests, reinitializes Galdelia analytics and logs analytics events about
 * the consent popup. consentFormShown is set when a form loads and decides whether completion is
 * reported to analytics. The Activity is held weakly, so each use can see null.
 */
package com.alvolor.solitaireandroid.helpers;

import android.app.Activity;

import com.google.android.ump.FormError;
import com.alvolor.androidsharedlibs.kaconsent.KaConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.consent.ConsentManagerWrapper;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;

import java.lang.ref.WeakReference;

public class SolitaireInitializationHelper {

    private static boolean gatheringComplete = false;

    /**
     * Per instance; set in onConsentFormLoadSuccess and read in consentGatheringComplete, so
     * completion analytics are sent only for a form this instance saw load.
     */
    boolean consentFormShown = false;

    private final WeakReference<Activity> activityRef;

    public SolitaireInitializationHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Field initializers run before the constructor body, so consentListener is already set
        // here even though it is declared below.
        ConsentManagerWrapper.init(activity.getApplicationContext(), consentListener);
    }

    private final KaConsentManager.KaConsentManagerListener consentListener = new KaConsentManager.KaConsentManagerListener() {
        @Override
        public void onConsentRequestTimeout() {
            Log.d("SolitaireInitializationHelper", "onConsentRequestTimeout()");
        }

        @Override
        public void updateAdsManagers(boolean gdpr_applicable) {
            ConsentManagerWrapper.updateConsentStatus(gdpr_applicable);
        }

        @Override
        public void requestAds() {
            Log.d("SolitaireInitializationHelper", "requestAds()");

            // Ad requests start only when the consent manager calls back here, not from the
            // constructor.
            KaAdsManagerInstance.getInstance().getKaAdsManager().requestAds();
        }

        @Override
        public void consentGatheringComplete(FormError error) {
            Log.i("SolitaireInitializationHelper", "consentGatheringComplete()");

            // Only a non-null error with a non-empty message is logged; completion handling
            // continues either way.
            if (error != null && !error.getMessage().isEmpty()) {
                Log.e("SolitaireInitializationHelper", "consentGatheringComplete - Error: " + error.getMessage());
            }

            if (!ConsentManagerWrapper.getSavedConsentChoice().isEmpty()) {
                Log.d("SolitaireInitializationHelper", "consentGatheringComplete - Choice: " + ConsentManagerWrapper.getSavedConsentChoice());
            }

            gatheringComplete = false;

            // Skipped entirely when no form load was seen, so a flow that never showed a form
            // reports nothing.
            if (consentFormShown) {
                String purposeConsents = ConsentManagerWrapper.getPurposeConsents();
                String cmpSaveChoice = ConsentManagerWrapper.getSavedConsentChoice();

                // An empty purpose-consent string is reported as "-1" in the dismissed event.
                String event = !purposeConsents.isEmpty() ? purposeConsents : "-1";

                AnalyticsManager.getInstance().logInteractWithPopup("cmp_gdpr", "dismissed", cmpSaveChoice, event);

                // The confirm value is "-1" when there are no purpose consents, the full string
                // when it contains a "1", and "0" otherwise; e.g. "0000" reports "0" and "1101"
                // reports "1101".
                if (purposeConsents.isEmpty()) {
                    AnalyticsManager.getInstance().logInteractWithCMPPopup("ump_consent_popup_gdpr", "confirm", "-1");
                }
                else if (purposeConsents.contains("1")) {
                    AnalyticsManager.getInstance().logInteractWithCMPPopup("ump_consent_popup_gdpr", "confirm", purposeConsents);
                }
                else {
                    AnalyticsManager.getInstance().logInteractWithCMPPopup("ump_consent_popup_gdpr", "confirm", "0");
                }
            }
        }

        @Override
        public void updateAnalytics() {
            Log.d("SolitaireInitializationHelper", "updateAnalytics()");
        }

        @Override
        public void reinitializeGaldelia() {
            // Passes the current Activity, which is null if it has already been collected.
            AnalyticsManager.getInstance().getGaldeliaAnalyticsNetwork().reInitializeGaldeliaAfterConsent(activityRef.get());
        }

        @Override
        public void onConsentInfoUpdateSuccess(String debug_level) {
            Log.i("SolitaireInitializationHelper", "onConsentInfoUpdateSuccess() - " + debug_level);
        }

        @Override
        public void onConsentFormLoadSuccess(String data) {
            Log.i("SolitaireInitializationHelper", "consentGatheringStarted()");

            // Records the popup as shown with value "-1" before marking this instance for
            // completion analytics.
            AnalyticsManager.getInstance().logInteractWithCMPPopup("ump_consent_popup_gdpr", "show", "-1");

            consentFormShown = true;
        }

        @Override
        public void logToNetworks(String exception, String data, String details) {
            Log.d("SolitaireInitializationHelper", "logToNetworks: " + exception);
            Log.d("SolitaireInitializationHelper", "logToNetworks: " + data);
        }
    };

    /**
     * Checks whether the consent form should be presented based on device segmentation, consent manager status,
     * country geo-targeting, and network availability.
     *
     * @return {@code true} if the consent form can be shown; {@code false} otherwise.
     */
    private boolean canShowConsentForm() {
        // Checks stop at the first failing condition; a missing or collected Activity blocks the
        // form before any other check runs.
        if (activityRef == null || activityRef.get() == null) {
            return false;
        }

        if (!NetworkAvailabilityHelper.isNetworkAvailable()) {
            return false;
        }

        // A device segment with the ADS feature disabled also gets no consent form.
        if (DeviceSegmentationWrapper.isFeatureDisabledForDevice("ADS")) {
            return false;
        }

        if (!ConsentManagerWrapper.canShowUMPOnAppLaunch()) {
            return false;
        }

        if (!ConsentManagerWrapper.isCmpEnabled()) {
            return false;
        }

        // Verify if consent collection is enabled for geo-targeted countries.
        if (!ConsentManagerWrapper.isCountryInUMPConsentGEOList()) {
            return false;
        }

        return true;
    }

    /**
     * Starts the consent gathering process if the form is eligible to be shown.
     *
     * @param cmpButtons Value passed on to the consent manager when gathering consent.
     */
    public void initConsentForm(String cmpButtons) {
        // Returns without logging or reporting anything when any check fails.
        if (!canShowConsentForm()) {
            return;
        }

        // cmpButtons is passed through unchanged along with the current Activity.
        ConsentManagerWrapper.gatherConsent(activityRef.get(), cmpButtons);
    }
}
