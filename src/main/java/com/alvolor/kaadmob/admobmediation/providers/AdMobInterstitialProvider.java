/*
 * Loads and shows AdMob full-screen interstitial ads for the shared provider framework, and
 * reports each stage to solriNoProviderListener. requestAd moves to the UI thread and calls
 * loadAd. loadAd either starts an InterstitialAdPreloader buffer for the ad unit in
 * configurationValue1 or issues one InterstitialAd.load whose result is kept in interstitialAd.
 * Both load outcomes end in handleAdLoaded or handleAdFailure, which reset or raise
 * consecutiveFailureCount, restore canRequestAds and set didFailToFetchAd; getNoFillRetryDelay
 * turns that count into a backoff. presentAd takes an ad from the preloader or the field, attaches
 * paid-event and full-screen callbacks, and shows it; those callbacks send timing, network and
 * revenue data back to the listener.
 */
package com.alvolor.kaadmob.admobmediation.providers;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoInterstitialProvider;
import com.alvolor.kaadmob.admobmediation.AdMobJsonHelper;
import com.alvolor.kaadmob.admobmediation.AdMobRevenueData;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Interstitial provider backed by AdMob. Ads are held either in one interstitialAd field or, when
 * preloadingEnabled is set, in InterstitialAdPreloader keyed by configurationValue1. Both paths
 * report loads, presents and failures to solriNoProviderListener.
 */
public class AdMobInterstitialProvider extends SolriNoInterstitialProvider {
    /**
     * Used only when preloading is off. It is set on a successful load and cleared right after
     * show, on load failure, on dismissal or failed show of the same ad, and in destroyAd. While
     * it is non-null, loadAd refuses to start another load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set when an ad goes full screen; the dismiss callback subtracts it from the current time to
     * report ad_show_time.
     */
    private long presentedAtMillis;
    /**
     * Counts load failures and failed shows since the last successful load, and feeds the
     * exponential backoff in getNoFillRetryDelay.
     */
    private int consecutiveFailureCount;
    /**
     * Read only when loadAd builds the PreloadConfiguration on the preloading path.
     */
    private int bufferSize = 1; // default buffer size
    /**
     * Read at every load, readiness and present check rather than fixed once, so it picks which of
     * the two ad stores each call uses.
     */
    private boolean preloadingEnabled;

    @Override
    public String name() {
        return "AdMobInterstitial";
    }

    @Nullable
    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        this.setActivity(this.getActivity());
        // Starts with ads allowed, so the first non-preloading load is not stopped by the
        // canRequestAds check in loadAd.
        this.setCanRequestAds(true);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Detaches both listeners before the reference is dropped, so the released ad no longer
        // holds callbacks into this provider.
        if (interstitialAd != null) {
            interstitialAd.setOnPaidEventListener(null);
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
        // Clears only this ad unit's interstitial preload buffer.
        if (configurationValue1 != null) {
            InterstitialAdPreloader.destroy(configurationValue1);
        }
        logMessage(DebugLogType.ERROR, "[" + name() + "] === destroyAd() ===");
    }

    @Override
    public boolean isReadyToPresentAd() {
        // Readiness needs three things: the base check passes, the ad unit id is non-empty, and
        // the active path has an ad (a buffered ad in the preloader, or a non-null
        // interstitialAd).
        if (!super.isReadyToPresentAd()) {
            logMessage(DebugLogType.ERROR, "InterstitialAd-super.isReadyToPresentAd() = false");
            return false;
        }

        if (this.configurationValue1 == null || this.configurationValue1.isEmpty()) {
            logMessage(DebugLogType.ERROR, "InterstitialAd-isReadyToPresentAd - Invalid Ad Unit Id [" + this.configurationValue1 + "]");
            return false;
        }
        if (this.preloadingEnabled) {
            if (!InterstitialAdPreloader.isAdAvailable(this.configurationValue1)) {
                logMessage(DebugLogType.ERROR, "InterstitialAd-isReadyToPresentAd[0] - No Ad available");
                return false;
            }
        } else if (this.interstitialAd == null) {
            logMessage(DebugLogType.ERROR, "InterstitialAd-isReadyToPresentAd[1] - No Ad available");
            return false;
        }
        return true;
    }

    @Override
    public void requestAd() {
        super.requestAd();

        // Skips the load when an ad is already ready, so repeated calls don't stack requests.
        if (isReadyToPresentAd()) {
            logMessage(DebugLogType.ERROR, "InterstitialAd-requestAd - Attempt Failed - There is already a ready-to-present Ad");
            return;
        }
        Activity activity = this.getActivity();
        if (activity == null) {
            logMessage(DebugLogType.ERROR, "InterstitialAd-requestAd - Attempt Failed - Null Activity");
            return;
        }

        logMessage(DebugLogType.VERBOSE, "InterstitialAd-requestAd");
        // The load runs later on the UI thread, and loadAd checks the ad unit id and any existing
        // ad again when it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd(activity);
            }
        });
    }

    /**
     * Runs on the UI thread, posted by requestAd. An empty or null ad unit id, or an ad already
     * held on the active path, ends the call with only a log line.
     */
    private void loadAd(Activity activity){
        if (this.configurationValue1 == null || this.configurationValue1.isEmpty()) {
            logMessage(DebugLogType.ERROR, "InterstitialAd-startLoadWithCallback(" + this.preloadingEnabled + ") - Attempt Failed - Invalid Ad Unit Id ");
            return;
        }

        /* Prevent duplication of Ad requests */
        String adUnitId = this.configurationValue1;
        // On the preloading path any buffered ad counts as a duplicate. On the single-ad path a
        // non-null interstitialAd does.
        if (this.preloadingEnabled) {
            if (InterstitialAdPreloader.getNumAdsAvailable(adUnitId) > 0) {
                logMessage(DebugLogType.ERROR, "InterstitialAd-preloadAd - Attempt Failed - There's already a preloaded Ad");
                return;
            }
        } else {
            if (this.interstitialAd != null) {
                logMessage(DebugLogType.ERROR, "InterstitialAd-loadAd - Attempt Failed [There's already a loaded Ad: " + this.interstitialAd + "]");
                return;
            }
        }


        if (preloadingEnabled) {
            // The buffer size comes from setBufferSize and defaults to 1.
            PreloadConfiguration preloadConfig = new PreloadConfiguration.Builder(adUnitId).setBufferSize(bufferSize).build();
            logMessage(DebugLogType.VERBOSE, "InterstitialAd-preloadAd - Attempt - " + adUnitId + ", BufferSize: " + preloadConfig.getBufferSize());
            // Both result callbacks go to the shared handlers. onAdPreloaded passes null because
            // the ad stays inside the preloader until presentAd polls it. Running out of buffered
            // ads is only logged.
            InterstitialAdPreloader.start(adUnitId, preloadConfig, new PreloadCallbackV2() {
                @Override
                public void onAdFailedToPreload(@NonNull String preloadId, @NonNull AdError adError) {
                    handleAdFailure(adError);
                }

                @Override
                public void onAdPreloaded(@NonNull String preloadId, @NonNull ResponseInfo responseInfo) {
                    handleAdLoaded(null);
                }

                @Override
                public void onAdsExhausted(@NonNull String preloadId) {
                    AdMobInterstitialProvider.this.logMessage(DebugLogType.INFO, "InterstitialAd-onAdsExhausted - preloadId: " + preloadId);
                }
            });
        } else {
            /* No pre-caching */
            if (!canRequestAds) {
                logMessage(DebugLogType.ERROR, "InterstitialAd-startLoadWithCallback - Attempt Failed [canRequestAds: false]");
                return;
            }
            logMessage(DebugLogType.ERROR, "InterstitialAd-loadAd - Attempt - " + adUnitId);
            InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    handleAdFailure(loadAdError);
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    super.onAdLoaded(ad);
                    handleAdLoaded(ad);
                }
            });
            // canRequestAds works as an in-flight flag for single-ad loads. It is cleared right
            // after load is issued and set back to true by handleAdLoaded or handleAdFailure, so a
            // second loadAd before the result arrives stops at the check above.
            setCanRequestAds(false);
        }
    }


    @Override
    public void presentAd(Activity activity) {
        // Callers must be on the main thread; any other thread gets an IllegalStateException
        // before any listener is notified.
        if (!Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("presentAd() must be called on the main (UI) thread.");
        }

        // With no activity, the listener still gets an attempt followed by a failure, the same
        // pair every not-ready case sends.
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
                AdMobInterstitialProvider.super.presentAd(activity);
                logMessage(DebugLogType.VERBOSE, "InterstitialAd-presentAd");
                try {
                    if (preloadingEnabled){
                        // pollAd takes the ad out of the buffer. Its paid-event and full-screen
                        // callbacks are attached here because handleAdLoaded never sees preloaded
                        // ad instances.
                        InterstitialAd ad = InterstitialAdPreloader.pollAd(configurationValue1);
                        if (ad == null) {
                            notifyNotReadyToPresent("InterstitialAd");
                            return;
                        }
                        notifyPresentAttempt(ad.getResponseInfo());
                        ad.setOnPaidEventListener(createPaidEventListener(ad));
                        ad.setFullScreenContentCallback(createFullScreenContentCallback(ad));
                        ad.show(activity);
                    } else {
                        // Show the loaded ad
                        if (interstitialAd == null) {
                            notifyNotReadyToPresent("InterstitialAd");
                            return;
                        }
                        notifyPresentAttempt(interstitialAd.getResponseInfo());
                        // On this path the callbacks were attached in handleAdLoaded. Clearing the
                        // field and restoring canRequestAds right after show lets the next
                        // requestAd load a new ad while this one is on screen.
                        interstitialAd.show(activity);
                        interstitialAd = null;
                        setCanRequestAds(true);
                    }
                } catch (Exception e) {
                    // On the single-ad path with the field already null, the listener gets the
                    // fixed not-ready text; otherwise it gets the exception message.
                    String message = (!preloadingEnabled && interstitialAd == null) ? ("Failed to present ad: " + "Admob InterstitialAd is null, not ready to present") : ("Failed to present ad: " + e.getMessage());
                    logMessage(DebugLogType.ERROR, "InterstitialAd-presentAd - [1] " + message);
                    if (solriNoProviderListener != null) {
                        solriNoProviderListener.didFailToPresentAdWithInformation(AdMobInterstitialProvider.this, new HashMap<>(), message);
                    }
                }
            }
        });
    }

    // Listeners
    private void notifyNotReadyToPresent(String adType) {
        // Sends an attempt with empty info and then a failure, so the listener sees a matching
        // pair. Nothing is sent or logged when there is no listener.
        if (this.solriNoProviderListener != null) {
            this.solriNoProviderListener.didAttemptToPresentAdWithInformation(this, new HashMap<>());
            String message = "Failed to present ad: " + adType + " is null, not ready to present";
            logMessage(DebugLogType.ERROR, adType + "-presentAd - [0] " + message);
            this.solriNoProviderListener.didFailToPresentAdWithInformation(this, new HashMap<>(), message);
        }
    }

    /**
     * The network name is resolved from the adapter class that served the ad. Without adapter info
     * the attempt is reported with an empty map.
     */
    private void notifyPresentAttempt(ResponseInfo responseInfo) {
        if (solriNoProviderListener != null) {
            HashMap<String, Object> adMediationInfo = new HashMap<>();
            AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
            if (adapterResponseInfo != null) {
                adMediationInfo.put("ad_mediation_network", AdMobJsonHelper.getNetworkFromAdapter(adapterResponseInfo.getAdapterClassName()));
            }
            solriNoProviderListener.didAttemptToPresentAdWithInformation(this, adMediationInfo);
        }
    }

    /**
     * Every log line goes through the listener's debugLog, so all logging is dropped when no
     * listener is set.
     */
    private void logMessage(DebugLogType logType, String message) {
        if (this.solriNoProviderListener == null) {
            return;
        }
        String prefix = "AdMobProvider-Interstitial\n";
        String fullMessage = prefix + message;
        this.solriNoProviderListener.debugLog(logType, fullMessage);
    }
    /* Helpers */
    private void handleAdFailure(AdError loadAdError) {
        // Shared by both load paths. Only the single-ad path clears interstitialAd, because the
        // preloader keeps its own buffer.
        String message = String.format(Locale.US, "Error - [Code: %d, Message: %s]", loadAdError.getCode(), loadAdError.getMessage());
        if (!this.preloadingEnabled) {
            interstitialAd = null;
            logMessage(DebugLogType.ERROR, "InterstitialAd-onAdFailedToLoad - adUnitId: " + this.configurationValue1 + ", " + message);
        } else {
            logMessage(DebugLogType.ERROR, "InterstitialAd-onAdFailedToPreload - adUnitId: " + this.configurationValue1 + ", " + message);
        }

        // Raising the count lengthens the next retry delay. Restoring canRequestAds lets that
        // retry pass the in-flight check in loadAd.
        consecutiveFailureCount++;
        setCanRequestAds(true);
        didFailToFetchAd = true;
        if (solriNoProviderListener != null) {
            // Both load paths report failure through the same preload-failure callback, passing
            // only the AdMob error message.
            solriNoProviderListener.didFailToPreloadAdWithInformation(this, loadAdError.getMessage());
        }
    }

    private OnPaidEventListener createPaidEventListener(InterstitialAd ad) {
        return new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                // Converts micros to whole currency units for eventValue; for example, 1,250,000
                // micros gives 1.25.
                JSONObject jsonObject = AdMobJsonHelper.getAdJson("interstitial", ad.getAdUnitId(), adValue, ad.getResponseInfo());
                AdMobRevenueData data = new AdMobRevenueData(ad, adValue, jsonObject, ad.getResponseInfo());
                eventValue = data.getAdValue().getValueMicros() / 1e6;
                if (solriNoProviderListener != null) {
                    solriNoProviderListener.onAdRevenue(AdMobInterstitialProvider.this, "interstitial", data);
                }
            }
        };
    }

    private FullScreenContentCallback createFullScreenContentCallback(InterstitialAd ad) {
        // The JSON is built once, with no AdValue, when the callback is created. The dismiss,
        // failed-show and shown reports all reuse it.
        JSONObject jsonObject = AdMobJsonHelper.getAdJson("interstitial", ad.getAdUnitId(), null, ad.getResponseInfo());

        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();

                logMessage(DebugLogType.DEBUG, "InterstitialAd-onAdDismissedFullScreenContent");
                // Identity check: the field is cleared only if it still holds this ad, so a newer
                // ad loaded while this one was on screen is kept.
                if (interstitialAd == ad) {
                    interstitialAd = null;
                }
                setCanRequestAds(true);
                // For example, 12,700 ms on screen becomes 12 seconds, because toSeconds
                // truncates.
                long millis = System.currentTimeMillis() - presentedAtMillis;
                int showTimeSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis);

                HashMap<String, Object> adMediationInfo = new HashMap<>();
                adMediationInfo.put("ad_mediation_network",
                        AdMobJsonHelper.getNetworkFromResponseInfo(ad.getResponseInfo(), getNetworkName()));
                adMediationInfo.put("ad_show_time", showTimeSeconds);
                adMediationInfo.put("ad_mob_json_data", jsonObject);
                if (solriNoProviderListener != null) {
                    solriNoProviderListener.didDismissAdWithInformation(AdMobInterstitialProvider.this, adMediationInfo);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                String message = String.format(Locale.US, "Error - [Domain: %s, Code: %d, Message: %s]", adError.getDomain(), adError.getCode(), adError.getMessage());
                logMessage(DebugLogType.ERROR, "InterstitialAd-onAdFailedToShowFullScreenContent - " + message);
                // Same identity rule as on dismissal, so a newer ad stored in the field survives
                // this ad's failed show.
                if (interstitialAd == ad) {
                    interstitialAd = null;
                }
                // A failed show also raises consecutiveFailureCount, which lengthens the next
                // retry delay just as a load failure does.
                consecutiveFailureCount++;

                HashMap<String, Object> adMediationInfo = new HashMap<>();
                adMediationInfo.put("ad_mob_error", adError.getCode());
                adMediationInfo.put("ad_mob_json_data", jsonObject);
                if (solriNoProviderListener != null) {
                    solriNoProviderListener.didFailToPresentAdWithInformation(AdMobInterstitialProvider.this, adMediationInfo, adError.getMessage());
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                logMessage(DebugLogType.DEBUG, "InterstitialAd-onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                logMessage(DebugLogType.DEBUG, "InterstitialAd-onAdImpression");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                logMessage(DebugLogType.DEBUG, "InterstitialAd-onAdShowedFullScreenContent");
                // Records the moment the ad went full screen, which the dismiss callback uses to
                // compute ad_show_time.
                presentedAtMillis = System.currentTimeMillis();

                HashMap<String, Object> adMediationInfo = new HashMap<>();
                adMediationInfo.put("ad_mediation_network",
                        AdMobJsonHelper.getNetworkFromResponseInfo(ad.getResponseInfo(), getNetworkName()));
                adMediationInfo.put("ad_mob_json_data", jsonObject);

                if (solriNoProviderListener != null) {
                    solriNoProviderListener.didPresentAdWithInformation(AdMobInterstitialProvider.this, adMediationInfo);
                }
            }
        };
    }

    /**
     * ad is null when called from the preloader callback. In that case nothing is stored and only
     * the buffered count is logged.
     */
    private void handleAdLoaded(InterstitialAd ad) {
        if (!this.preloadingEnabled && ad != null) {
            /* Pre-caching is disabled */
            interstitialAd = ad;
            ad.setOnPaidEventListener(createPaidEventListener(ad));
            ad.setFullScreenContentCallback(createFullScreenContentCallback(ad));
            logMessage(DebugLogType.INFO, "InterstitialAd-onAdLoaded - " + ad);
        } else {
            logMessage(DebugLogType.INFO, "InterstitialAd-onAdPreloaded - Available Ads: " + InterstitialAdPreloader.getNumAdsAvailable(this.configurationValue1));
        }
        // A successful load resets the backoff, so the next retry delay after a failure starts
        // again at 2 seconds.
        consecutiveFailureCount = 0;
        setCanRequestAds(true);
        didFailToFetchAd = false;
        if (solriNoProviderListener != null) {
            solriNoProviderListener.didPreloadAdWithInformation(AdMobInterstitialProvider.this, new HashMap<>());
        }
    }

    @Override
    public double getNoFillRetryDelay() {
        // The exponent is capped at 6. A count of 0 gives 1 s, a count of 3 gives 8 s (8000 ms),
        // and a count of 10 gives 2^6 = 64 s (64000 ms).
        long delaySeconds = (long) Math.pow(2, Math.min(6, consecutiveFailureCount));
        if (delaySeconds > 64) {
            delaySeconds = 64;
        }
        logMessage(DebugLogType.ERROR, "InterstitialAd-NoFillDelaySec: " + delaySeconds);
        return TimeUnit.SECONDS.toMillis(delaySeconds);
    }

    /**
     * The new size is used the next time loadAd builds a preload configuration.
     */
    public void setBufferSize(int size) {
        this.bufferSize = size;
    }

    /**
     * Decides whether loads, readiness checks and presents use the preloader buffer or the single
     * interstitialAd field.
     */
    public void setPreloadingEnabled(boolean enabled) {
        preloadingEnabled = enabled;
    }
}
