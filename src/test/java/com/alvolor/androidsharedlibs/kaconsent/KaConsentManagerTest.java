package com.alvolor.androidsharedlibs.kaconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.ump.FormError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent at start: with no consent form required here, gathering completes without a form and
 * ads may be requested.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaConsentManagerTest {

    @Test
    public void gatheringConsentCompletesWithoutAFormWhenNoneIsRequired() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        KaConsentManager manager = new KaConsentManager(activity, new Recorder(events), new Strategy());

        manager.gatherConsent(activity, "GameScreen");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("infoUpdated:GameScreen", events.get(0));
        assertEquals("complete:null", events.get(1));
        assertEquals(2, events.size());
        assertTrue(manager.canRequestAds());
    }

    private static class Recorder implements KaConsentManager.KaConsentManagerListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void updateAdsManagers(boolean allowNonPersonalizedAds) {
            events.add("updateAdsManagers:" + allowNonPersonalizedAds);
        }

        @Override
        public void updateAnalytics() {
        }

        @Override
        public void logToNetworks(String consentResult, String purposeConsents, String activityName) {
        }

        @Override
        public void reinitializeGaldelia() {
        }

        @Override
        public void requestAds() {
        }

        @Override
        public void consentGatheringComplete(FormError error) {
            events.add("complete:" + (error == null ? "null" : error.getMessage()));
        }

        @Override
        public void onConsentFormLoadSuccess(String activityName) {
            events.add("formLoaded");
        }

        @Override
        public void onConsentInfoUpdateSuccess(String activityName) {
            events.add("infoUpdated:" + activityName);
        }

        @Override
        public void onConsentRequestTimeout() {
            events.add("timeout");
        }
    }

    private static class Strategy implements ConsentManagerStrategy {
        @Override
        public String getAppName() {
            return "Solitaire";
        }

        @Override
        public String getUdid() {
            return "udid";
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public boolean getDefaultConsent() {
            return true;
        }

        @Override
        public boolean isDefaultDoNotSell() {
            return false;
        }

        @Override
        public boolean isCmpOptIn() {
            return true;
        }

        @Override
        public boolean isCmpEnabled() {
            return true;
        }

        @Override
        public boolean isCmpOptOut() {
            return true;
        }

        @Override
        public boolean isCmpOptOutRequestAd() {
            return true;
        }

        @Override
        public boolean getConsent() {
            return false;
        }

        @Override
        public int getCmpConsentYesReshowHrs() {
            return 8760;
        }

        @Override
        public int getCmpConsentNoReshowHrs() {
            return 720;
        }

        @Override
        public boolean isCountryInUMPConsentGEOList() {
            return true;
        }

        @Override
        public boolean canShowUMPOnAppLaunch() {
            return true;
        }
    }
}
