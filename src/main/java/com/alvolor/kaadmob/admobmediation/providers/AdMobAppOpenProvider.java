/*
 * Connects AdMob app open ads to the SolriNo provider base in one of two modes chosen by
 * setPreloadingEnabled: a single ad fetched with AppOpenAd.load and held in loadedAd, or a buffer
 * kept by AppOpenAdPreloader under the configurationValue1 ad unit id. requestAd checks readiness
 * and the activity, then runs loadAd on the UI thread. Load results go through handleAdLoaded or
 * handleLoadFailure, which update failureCount, reopen canRequestAds and notify the listener.
 * presentAd runs on the main thread, takes the held or polled ad, attaches paid-event and
 * full-screen callbacks, and shows it. loadAd, isReadyToPresentAd and presentAd each branch on the
 * mode flag at call time, so switching modes leaves an ad fetched under the other mode out of
 * view.
 */
package com.alvolor.kaadmob.admobmediation.providers;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPreloader;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoAppOpenProvider;
import com.alvolor.kaadmob.admobmediation.AdMobJsonHelper;
import com.alvolor.kaadmob.admobmediation.AdMobRevenueData;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdMobAppOpenProvider extends SolriNoAppOpenProvider {
    /**
     * Set only in single-ad mode; null means nothing is held, which lets loadAd start another
     * fetch.
     */
    @Nullable private AppOpenAd loadedAd;
    /**
     * Counts failures since the last successful load: load and show failures raise it, and a
     * successful load resets it to 0. getNoFillRetryDelay uses it for backoff.
     */
    private int failureCount;
    private boolean preloadEnabled;
    /**
     * Read only when loadAd starts the preloader, and passed unchecked to PreloadConfiguration.
     */
    private int bufferSize = 1;
    /**
     * Stamped when an ad goes full screen, so the dismissal callback can work out how long it
     * stayed up.
     */
    private long lastShownTimeMillis;

    @Override
    public String name() {
        return "AdMobAppOpen";
    }

    /**
     * One listener per ad. It converts micros to currency units before notifying the listener,
     * e.g. 1,500,000 micros becomes 1.5, and stores that in eventValue.
     */
    private OnPaidEventListener createPaidEventListener(final AppOpenAd appOpenAd) {
        return new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                JSONObject jsonObject = AdMobJsonHelper.getAdJson("appopen", appOpenAd.getAdUnitId(), adValue, appOpenAd.getResponseInfo());
                AdMobRevenueData revenueData = new AdMobRevenueData(appOpenAd, adValue, jsonObject, appOpenAd.getResponseInfo());
                AdMobAppOpenProvider.this.eventValue = revenueData.getAdValue().getValueMicros() / 1000000.0d;
                if (AdMobAppOpenProvider.this.solriNoProviderListener != null) {
                    AdMobAppOpenProvider.this.solriNoProviderListener.onAdRevenue(AdMobAppOpenProvider.this, "appopen", revenueData);
                }
            }
        };
    }

    /**
     * A null argument comes from the preloader callback. In preload mode the ad stays in the
     * preloader's buffer and presentAd polls it later. Otherwise the ad is kept, and its callbacks
     * are attached here so that paid and full-screen events are wired before any show.
     */
    private void handleAdLoaded(@Nullable AppOpenAd appOpenAd) {
        if (preloadEnabled || appOpenAd == null) {
            logDebug(DebugLogType.INFO, "AppOpenAd-onAdPreloaded - Available Ads: " + AppOpenAdPreloader.getNumAdsAvailable(configurationValue1));
        } else {
            loadedAd = appOpenAd;
            appOpenAd.setOnPaidEventListener(createPaidEventListener(appOpenAd));
            appOpenAd.setFullScreenContentCallback(createFullScreenContentCallback(appOpenAd));
            logDebug(DebugLogType.INFO, "AppOpenAd-onAdLoaded - " + appOpenAd);
        }
        // A success clears the backoff, so the next retry delay is back to 1 s. canRequestAds is
        // reopened because the single-ad path closed it when it issued the load.
        failureCount = 0;
        setCanRequestAds(true);
        didFailToFetchAd = false;
        if (this.solriNoProviderListener != null){
            this.solriNoProviderListener.didPreloadAdWithInformation(this, new HashMap<>());
        }
    }

    /**
     * Shared by both modes; only the log wording differs.
     */
    private void handleLoadFailure(AdError loadAdError) {
        String message = String.format(Locale.US, "Error - [Code: %d, Message: %s]", loadAdError.getCode(), loadAdError.getMessage());
        if (!preloadEnabled) {
            logDebug(DebugLogType.ERROR, "AppOpenAd-onAdFailedToLoad - adUnitId: " + configurationValue1 + ", " + message);
        }else {
            logDebug(DebugLogType.ERROR, "AppOpenAd-onAdFailedToPreload - adUnitId: " + configurationValue1 + ", " + message);
        }
        // Each failure doubles the next delay from getNoFillRetryDelay until it reaches the 64 s
        // cap.
        failureCount++;
        setCanRequestAds(true);
        didFailToFetchAd = true;
        SolriNoProvider.SolriNoProviderListenerOptional listener = this.solriNoProviderListener;
        if (listener != null) {
            listener.didFailToPreloadAdWithInformation(this, loadAdError.getMessage());
        }
    }

    private void loadAd(final Activity activity) {
        // With no ad unit id nothing is started and no listener callback fires, only a log line.
        if (configurationValue1 == null || configurationValue1.isEmpty()) {
            logDebug(DebugLogType.ERROR, "AppOpenAd-startLoadWithCallback(" + preloadEnabled + ") - Attempt Failed - Invalid Ad Unit Id ");
            return;
        }
        String adUnitId = configurationValue1;
        // Duplicate guard: preload mode skips if the buffer already has an ad, and single mode
        // skips if an ad is already held.
        if (preloadEnabled) {
            if (AppOpenAdPreloader.getNumAdsAvailable(adUnitId) > 0) {
                logDebug(DebugLogType.ERROR, "AppOpenAd-preloadAd - Attempt Failed - There's already a preloaded Ad");
                return;
            }
        } else if (loadedAd != null) {
            logDebug(DebugLogType.ERROR,"AppOpenAd-loadAd - Attempt Failed [There's already a loaded Ad: " + loadedAd + "]");
            return;
        }

        if (preloadEnabled) {
            PreloadConfiguration configuration = new PreloadConfiguration.Builder(adUnitId).setBufferSize(bufferSize).build();
            logDebug(DebugLogType.VERBOSE, "AppOpenAd-preloadAd - Attempt - " + adUnitId + ", BufferSize: " + configuration.getBufferSize());
            // onAdsExhausted only logs, so neither failureCount nor canRequestAds changes when the
            // buffer runs dry.
            AppOpenAdPreloader.start(adUnitId, configuration, new PreloadCallbackV2() {
                public void onAdFailedToPreload(String preloadInfo, AdError adError) {
                    AdMobAppOpenProvider.this.handleLoadFailure(adError);
                }

                public void onAdPreloaded(String preloadInfo, ResponseInfo responseInfo) {
                    AdMobAppOpenProvider.this.handleAdLoaded(null);
                }

                public void onAdsExhausted(String preloadInfo) {
                    AdMobAppOpenProvider.this.logDebug(DebugLogType.INFO, "AppOpenAd-onAdsExhausted - preloadId: " + preloadInfo);
                }
            });
        } else if (!canRequestAds) {
            logDebug(DebugLogType.ERROR,"AppOpenAd-startLoadWithCallback - Attempt Failed [canRequestAds: false]");
        } else {
            logDebug(DebugLogType.ERROR,"AppOpenAd-loadAd - Attempt - " + adUnitId);
            AppOpenAd.load(activity, adUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    super.onAdLoaded(appOpenAd);
                    AdMobAppOpenProvider.this.handleAdLoaded(appOpenAd);
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdMobAppOpenProvider.this.handleLoadFailure(loadAdError);
                }
            });
            // Closed right after issuing the load, because loadedAd stays null until the callback.
            // Without this, a second call in that window would start a parallel load. Both load
            // callbacks open it again.
            setCanRequestAds(false);
        }
    }

    @Override
    public void requestAd() {
        super.requestAd();
        if (isReadyToPresentAd()) {
            logDebug(DebugLogType.ERROR,"AppOpenAd-requestAd - Attempt Failed - There is already a ready-to-present Ad");
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            logDebug(DebugLogType.ERROR, "AppOpenAd-requestAd - Attempt Failed - Null Activity");
            return;
        }
        logDebug(DebugLogType.VERBOSE,"AppOpenAd-requestAd");
        // Moves loadAd onto the main thread, so the SDK calls and the fields they change are
        // touched from one thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AdMobAppOpenProvider.this.loadAd(activity);

            }
        });
    }

    @Nullable
    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        // Opening canRequestAds here lets the first single-ad requestAd proceed.
        super.initializeAdProvider(activity);
        setActivity(getActivity());
        setCanRequestAds(true);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Detaches the callbacks so the discarded ad no longer reports revenue or screen events to
        // this provider.
        if (loadedAd != null) {
            loadedAd.setOnPaidEventListener(null);
            loadedAd.setFullScreenContentCallback(null);
            loadedAd = null;
        }
        // Clears only this ad unit's app open preload buffer.
        if (configurationValue1 != null) {
            AppOpenAdPreloader.destroy(configurationValue1);
        }
    }

    @Override
    public boolean isReadyToPresentAd() {
        // Checks run in order and the first one that fails decides the result and writes its own
        // log line. Preload mode asks the preloader, and single mode checks loadedAd.
        if (!super.isReadyToPresentAd()) {
            logDebug(DebugLogType.ERROR, "AppOpenAd-super.isReadyToPresentAd() = false");
            return false;
        } else if (configurationValue1 == null || configurationValue1.isEmpty()) {
            logDebug(DebugLogType.ERROR, "AppOpenAd-isReadyToPresentAd - Invalid Ad Unit Id [" + configurationValue1 + "]");
            return false;
        } else if (preloadEnabled) {
            if (!AppOpenAdPreloader.isAdAvailable(configurationValue1)) {
                logDebug(DebugLogType.ERROR, "AppOpenAd-isReadyToPresentAd[0] - No Ad available");
                return false;
            }
        } else if (loadedAd == null) {
            logDebug(DebugLogType.ERROR, "AppOpenAd-isReadyToPresentAd[1] - No Ad available");
            return false;
        }
        return true;
    }

    @Override
    public void presentAd(final Activity activity) {
        // Throws rather than posting, so the runOnUiThread below always runs its body immediately
        // on the calling thread.
        if (!Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("presentAd() must be called on the main (UI) thread.");
        }
        // A null activity still produces an attempt event followed by a failure event, keeping the
        // listener's attempt and failure pair intact.
        if (activity == null) {
            if (this.solriNoProviderListener != null) {
                this.solriNoProviderListener.didAttemptToPresentAdWithInformation(this, new HashMap<>());
                this.solriNoProviderListener.didFailToPresentAdWithInformation(this, new HashMap<>(), "Failed to present ad: Activity is null");
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAppOpenProvider.super.presentAd(activity);
                AdMobAppOpenProvider.this.logDebug(DebugLogType.VERBOSE,"RewardedAd-presentAd");
                try {
                    if (AdMobAppOpenProvider.this.preloadEnabled) {
                        // pollAd removes the ad from the buffer, or returns null when it is empty.
                        // Polled ads were never wired in handleAdLoaded, so their callbacks are
                        // attached here before show.
                        AppOpenAd polledAd = AppOpenAdPreloader.pollAd(AdMobAppOpenProvider.this.configurationValue1);
                        if(polledAd == null) {
                            failPresentNotReady("RewardedAd");
                            return;
                        }

                        // Reported before show so that the attempt event comes ahead of the
                        // full-screen callbacks.
                        notifyPresentAttempt(polledAd.getResponseInfo());
                        polledAd.setOnPaidEventListener(AdMobAppOpenProvider.this.createPaidEventListener(polledAd));
                        polledAd.setFullScreenContentCallback(AdMobAppOpenProvider.this.createFullScreenContentCallback(polledAd));
                        polledAd.show(activity);
                    } else if (AdMobAppOpenProvider.this.loadedAd == null) {
                        failPresentNotReady("RewardedAd");
                    } else {
                        notifyPresentAttempt(AdMobAppOpenProvider.this.loadedAd.getResponseInfo());
                        AdMobAppOpenProvider.this.loadedAd.show(activity);
                        // Clearing the held ad makes isReadyToPresentAd false and lets loadAd
                        // fetch the next one.
                        AdMobAppOpenProvider.this.loadedAd = null;
                        // Reset for next cycle
                        AdMobAppOpenProvider.this.setCanRequestAds(true);
                    }
                } catch (Exception e) {
                    // In single-ad mode with no held ad, the fixed not-ready text is used;
                    // otherwise the exception's message is. An attempt event precedes this failure
                    // only if notifyPresentAttempt had already run.
                    String failureMessage = !AdMobAppOpenProvider.this.preloadEnabled && AdMobAppOpenProvider.this.loadedAd == null ?
                            "Failed to present ad: " + "Admob RewardedAd is null, not ready to present" :
                            "Failed to present ad: " + e.getMessage();

                    AdMobAppOpenProvider.this.logDebug(DebugLogType.ERROR, "RewardedAd-presentAd - [1] " + failureMessage);

                    if (AdMobAppOpenProvider.this.solriNoProviderListener != null) {
                        AdMobAppOpenProvider.this.solriNoProviderListener.didFailToPresentAdWithInformation(AdMobAppOpenProvider.this, new HashMap<>(), failureMessage);
                    }
                }
            }
        });
    }



    /**
     * The map stays empty when the response has no loaded adapter info; otherwise it gets the
     * network name derived from the adapter class.
     */
    private void notifyPresentAttempt(ResponseInfo responseInfo) {
        if (solriNoProviderListener != null) {
            HashMap<String, Object> info = new HashMap<>();
            AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
            if (adapterResponseInfo != null) {
                info.put("ad_mediation_network", AdMobJsonHelper.getNetworkFromAdapter(adapterResponseInfo.getAdapterClassName()));
            }
            solriNoProviderListener.didAttemptToPresentAdWithInformation(this, info);
        }
    }

    /**
     * Sends an attempt and then a failure, as the null-activity path does. With no listener
     * nothing is sent or logged, since logDebug also needs the listener.
     */
    private void failPresentNotReady(String adType) {
        if (this.solriNoProviderListener != null) {
            this.solriNoProviderListener.didAttemptToPresentAdWithInformation(this, new HashMap<>());
            String message = "Failed to present ad: " + adType + " is null, not ready to present";
            logDebug(DebugLogType.ERROR, adType + "-presentAd - [0] " + message);
            this.solriNoProviderListener.didFailToPresentAdWithInformation(this, new HashMap<>(), message);
        }
    }

    private FullScreenContentCallback createFullScreenContentCallback(AppOpenAd appOpenAd) {
        final AppOpenAd appOpenAd2 = appOpenAd;
        return new FullScreenContentCallback() {
            // Built once when the callback is created, with no AdValue, and shared by the dismiss,
            // show and failure events of this ad.
            JSONObject jsonObject = AdMobJsonHelper.getAdJson("appopen", appOpenAd.getAdUnitId(), (AdValue) null, appOpenAd.getResponseInfo());

            public void onAdClicked() {
                super.onAdClicked();
                AdMobAppOpenProvider.this.logDebug(DebugLogType.DEBUG,"AppOpenAd-onAdClicked");
            }

            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                AdMobAppOpenProvider.this.logDebug(DebugLogType.DEBUG,"AppOpenAd-onAdDismissedFullScreenContent");
                // Dismissal reopens requests so the next single-ad load can start.
                AdMobAppOpenProvider.this.setCanRequestAds(true);
                long elapsedMillis = System.currentTimeMillis() - AdMobAppOpenProvider.this.lastShownTimeMillis;
                // For example, shown at 10,000 ms and dismissed at 17,600 ms gives 7,600 ms, which
                // truncates to 7 s.
                int showTimeSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);

                HashMap<String, Object> extra = new HashMap<>();
                extra.put("ad_mediation_network", AdMobJsonHelper.getNetworkFromResponseInfo(appOpenAd2.getResponseInfo(), AdMobAppOpenProvider.this.getNetworkName()));
                extra.put("ad_show_time", showTimeSeconds);
                extra.put("ad_mob_json_data", jsonObject);

                if(AdMobAppOpenProvider.this.solriNoProviderListener != null){
                    AdMobAppOpenProvider.this.solriNoProviderListener.didDismissAdWithInformation(AdMobAppOpenProvider.this, extra);
                }
            }

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                String message = String.format(Locale.US, "Error - [Domain: %s, Code: %d, Message: %s]", adError.getDomain(), adError.getCode(), adError.getMessage());
                AdMobAppOpenProvider.this.logDebug(DebugLogType.ERROR, "AppOpenAd-onAdFailedToShowFullScreenContent - " + message);
                // Raises the backoff for the next retry but leaves canRequestAds as it is.
                AdMobAppOpenProvider.this.failureCount++;

                HashMap<String, Object> extra = new HashMap<>();
                extra.put("ad_mob_error", adError.getCode());
                extra.put("ad_mob_json_data", jsonObject);

                if(AdMobAppOpenProvider.this.solriNoProviderListener != null){
                    AdMobAppOpenProvider.this.solriNoProviderListener.didFailToPresentAdWithInformation(AdMobAppOpenProvider.this, extra, adError.getMessage());
                }
            }

            public void onAdImpression() {
                super.onAdImpression();
                AdMobAppOpenProvider.this.logDebug(DebugLogType.DEBUG,"AppOpenAd-onAdImpression");
            }

            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                AdMobAppOpenProvider.this.logDebug(DebugLogType.DEBUG, "AppOpenAd-onAdShowedFullScreenContent");
                // Taken before the listener is notified, so the timestamp exists by the time
                // dismissal reads it.
                AdMobAppOpenProvider.this.lastShownTimeMillis = System.currentTimeMillis();

                HashMap<String, Object> extra = new HashMap<>();
                extra.put("ad_mediation_network", AdMobJsonHelper.getNetworkFromResponseInfo(appOpenAd2.getResponseInfo(), AdMobAppOpenProvider.this.getNetworkName()));
                extra.put("ad_mob_json_data", jsonObject);

                if(AdMobAppOpenProvider.this.solriNoProviderListener != null){
                    AdMobAppOpenProvider.this.solriNoProviderListener.didPresentAdWithInformation(AdMobAppOpenProvider.this, extra);
                }
            }
        };
    }

    @Override
    public double getNoFillRetryDelay() {
        // Delay is 2 to the power of the failure count, capped by the exponent limit of 6: 0
        // failures give 1 s (1,000 ms), 3 give 8 s, and 10 give 64 s (64,000 ms).
        long delaySeconds = (long) Math.pow(2.0d, (double) Math.min(6, this.failureCount));
        if (delaySeconds > 64) {
            delaySeconds = 64;
        }
        logDebug(DebugLogType.ERROR, "AppOpenAd-NoFillDelaySec: " + delaySeconds);
        return (double) TimeUnit.SECONDS.toMillis(delaySeconds);
    }

    private void logDebug(DebugLogType logVerbosity, String message) {
        // Messages are dropped when no listener is set; otherwise they go out with a fixed
        // provider prefix line.
        SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListenerOptional = this.solriNoProviderListener;
        if (solriNoProviderListenerOptional != null) {
            solriNoProviderListenerOptional.debugLog(logVerbosity, "AdMobProvider-AppOpen\n" + message);
        }
    }

    /**
     * Takes effect at the next call that branches on the mode; an ad already loaded or buffered
     * under the other mode is not moved.
     */
    public void setPreloadingEnabled(boolean enabled) {
        this.preloadEnabled = enabled;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
