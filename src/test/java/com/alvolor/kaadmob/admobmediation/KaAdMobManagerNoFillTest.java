package com.alvolor.kaadmob.admobmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvolor.androidsharedlibs.kainterface.generic.CompletionListener;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.RevenueData;
import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaMetricConstants;
import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Ads start with an activity: MobileAds starts, then the banner, interstitial and rewarded video
 * are requested and each is answered "no fill" (the stand-in never fills).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaAdMobManagerNoFillTest {

    @Test
    public void startingWithAnActivityRequestsBannerInterstitialAndVideoAndEachGetsNoFill() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        List<String> completions = new ArrayList<>();
        KaAdMobManager manager = KaAdMobManager.Builder.newBuilder()
                .setAdManagerStrategy(new Strategy())
                .setManagerListener(new Listener())
                .setCompletionListener(new CompletionListener<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {
                        completions.add("complete:" + data);
                    }

                    @Override
                    public void onFail(Throwable error, Boolean data) {
                        completions.add("fail");
                    }
                })
                .build();
        List<KooAdType> noFills = new ArrayList<>();
        manager.setListener(new NoFillRecorder(noFills));
        KaAdMobManager.initBannerSizePortrait(activity, 320, 50);
        manager.setBannerContainer(container);

        manager.onActivityCreated(activity);
        // MobileAds starts on a thread of its own, which then answers on the main looper.
        for (int i = 0; i < 200 && completions.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Collections.singletonList("complete:true"), completions);
        assertTrue(manager.isInitialized());
        assertTrue(noFills.contains(KooAdType.KooAdTypeBanner));
        assertTrue(noFills.contains(KooAdType.KooAdTypeInterstitial));
        assertTrue(noFills.contains(KooAdType.KooAdTypeVideo));
        assertEquals(1, container.getChildCount());
        assertFalse(manager.isReadyToPresentAdForFormat(KooAdType.KooAdTypeInterstitial));
        assertFalse(manager.isReadyToPresentAdForFormat(KooAdType.KooAdTypeVideo));
        assertEquals(KaMetricConstants.AdReady.NO_FILL, manager.getCurrentAdReadyStatusForAdType(KooAdType.KooAdTypeInterstitial).getAdReady());
        assertEquals(KaMetricConstants.AdReady.NO_FILL, manager.getCurrentAdReadyStatusForAdType(KooAdType.KooAdTypeVideo).getAdReady());
    }

    private static class NoFillRecorder implements SolriNoProvider.SolriNoProviderListenerOptional {
        private final List<KooAdType> noFills;

        NoFillRecorder(List<KooAdType> noFills) {
            this.noFills = noFills;
        }

        @Override
        public void didFailToPreloadAdWithInformation(SolriNoProvider provider, String informationError) {
            if ("No fill.".equals(informationError)) {
                noFills.add(provider.kooAdType());
            }
        }

        @Override
        public void debugLog(DebugLogType type, String message) {
        }

        @Override
        public void didGiveRewardWithInformation(SolriNoProvider provider, HashMap<String, Object> information, double revenueInUSD) {
        }

        @Override
        public void didPreloadAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information) {
        }

        @Override
        public void didAttemptToPresentAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information) {
        }

        @Override
        public void didClickAdWithInformation(SolriNoProvider provider) {
        }

        @Override
        public void didDismissAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information) {
        }

        @Override
        public void didFailToPresentAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information, String errorMessage) {
        }

        @Override
        public void didPresentAdWithInformation(SolriNoProvider provider, HashMap<String, Object> information) {
        }

        @Override
        public void onAdRevenue(SolriNoProvider provider, String adUnit, RevenueData revenueData) {
        }
    }

    private static class Listener implements AdMobManagerListener {
        @Override
        public void debugLog(DebugLogType debugLogType, String tag, String message) {
        }

        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void didReceiveAdRewardWithInformation(SolriNoProvider adProvider, HashMap rewardInformation) {
        }

        @Override
        public void onInitConsentStatus() {
        }

        @Override
        public void logLtvAdInit(String mediation, boolean success, boolean allSdkInitialized, String reason, int code, boolean retried,
                                 float timeSec, int readyCount, String notReadyNetworks, String notReadyStates, String notReadyDescriptions, String latencies) {
        }

        @Override
        public void onPaidEvent(SolriNoProvider provider, String placement, RevenueData revenueData) {
        }
    }

    /** Banner (not preloaded), interstitial and rewarded video (preloaded) on, no stagger, no delays. */
    private static class Strategy implements KaAdMobStrategy {
        @Override
        public ViewGroup.LayoutParams generateBannerViewLayoutParams() {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getAdBufferSize(KooAdType adType) {
            return 1;
        }

        @Override
        public String getAdUnit(KooAdType adType) {
            return "unit-" + adType;
        }

        @Override
        public BannerRefreshConfiguration getBannerAdsRefreshConfig() {
            return new BannerRefreshConfiguration.Builder().build();
        }

        @Override
        public int getDynamicInitDelaySec() {
            return 0;
        }

        @Override
        public int getINTLoadDelayMilliSec() {
            return 0;
        }

        @Override
        public int getRVLoadDelayMilliSec() {
            return 0;
        }

        @Override
        public List<String> getTestDeviceIds() {
            return new ArrayList<>();
        }

        @Override
        public boolean shouldLoadINTFirst() {
            return false;
        }

        @Override
        public boolean isPreloadEnabledForAdType(KooAdType adType) {
            return adType != KooAdType.KooAdTypeBanner;
        }

        @Override
        public boolean staggerInitialLoadingEnabled() {
            return false;
        }

        @Override
        public boolean isNetworkAvailable() {
            return true;
        }

        @Override
        public boolean shouldReloadAdsManuallyAfterFail(KooAdType adType) {
            return false;
        }

        @Override
        public int getBannerAdsRefreshIntervalSec() {
            return 30;
        }

        @Override
        public boolean isAdTypeEnabled(KooAdType adType) {
            return adType != KooAdType.KooAdTypeAppOpen;
        }

        @Override
        public boolean isAdsEnabledForCurrentAdBehavior(KooAdType adType) {
            return adType != KooAdType.KooAdTypeAppOpen;
        }

        @Override
        public boolean isAdsEnabledForDevSegProfile(KooAdType adType) {
            return true;
        }

        @Override
        public List<String> getBannerAdsEnabledScreens() {
            return new ArrayList<>();
        }
    }
}
