/*
 * Adapts rewarded video ads from the Google Mobile Ads SDK to the SolriNoVideoProvider contract,
 * using configurationValue1 as the ad unit id. Loading runs in one of two modes picked by
 * preloadingEnabled: the SDK preloader keeps a buffer of ads per ad unit, or a single ad from
 * RewardedAd.load is held in rewardedAd. requestAd checks readiness and posts loadAd to the UI
 * thread. The SDK then calls back into onAdLoadSucceeded or onAdLoadFailed, which update the
 * failure streak, canRequestAds and the listener. presentAd takes an ad from the active store,
 * attaches revenue and full-screen callbacks, and shows it. Every outcome is reported through the
 * inherited solriNoProviderListener.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAdPreloader;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoVideoProvider;
import com.alvolor.kaadmob.admobmediation.AdMobJsonHelper;
import com.alvolor.kaadmob.admobmediation.AdMobRevenueData;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Keeps one ad unit's load state, failure streak and show timestamp. Load, show, dismiss, reward
 * and revenue events are sent to the inherited listener whenever one is set.
 */
public class AdMobVideoProvider extends SolriNoVideoProvider
{
    //===========================================================
    // Fields
    //===========================================================
    // Reward Ad fields
    private RewardedAd rewardedAd;
    /**
     * Picks the branch taken in loadAd, both load handlers, isReadyToPresentAd and presentAd. True
     * uses the SDK preloader keyed by ad unit id; false keeps one ad in rewardedAd. Each method
     * reads it when called, so changing it between a load and a present makes presentAd look in
     * the other store.
     */
    private boolean preloadingEnabled;
    /**
     * Number of ads the preloader is asked to keep ready. It is read only when loadAd builds a
     * PreloadConfiguration, so a later change affects only the next preload start.
     */
    private int bufferSize = 1;

    // State fields
    private int consecutiveFailures;
    /**
     * Set when full-screen content appears and read on dismissal to compute on-screen time; it
     * holds 0 until the first show.
     */
    private long showStartTimeMillis;

    //===========================================================
    // Methods
    //===========================================================


    @NonNull
    private OnUserEarnedRewardListener createUserEarnedRewardListener()
    {
        // A new listener is built for each show. It forwards the SDK reward item under
        // "reward_item" with 0.0 as the value argument, so the reward amount travels only inside
        // the item.
        return new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward)
            {
                logDebug(DebugLogType.INFO, "RewardedAd-onUserEarnedReward - " + reward);

                HashMap<String, Object> information = new HashMap<>();
                information.put("reward_item", reward);
                // Copied to a local so the null check and the call use the same reference.
                SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = AdMobVideoProvider.this.solriNoProviderListener;
                if (solriNoProviderListener != null)
                {
                    solriNoProviderListener.didGiveRewardWithInformation(AdMobVideoProvider.this, information, 0.0);
                }
            }
        };
    }

    /**
     * Starts at most one load per ad unit. It validates the id, refuses when an ad is already
     * buffered or held, then either starts the preloader or sends a one-shot request. requestAd
     * posts it to the UI thread.
     */
    private void loadAd(final Activity activity)
    {
        final String adUnitId = this.configurationValue1;
        // A missing or empty id returns before any SDK call, so no load callback follows and
        // canRequestAds keeps its current value.
        if (adUnitId == null || adUnitId.isEmpty())
        {
            logDebug(
                DebugLogType.ERROR,
                "RewardedAd-startLoadWithCallback(" + this.preloadingEnabled + ") - Attempt Failed - Invalid Ad Unit Id "
            );
            return;
        }
        if (this.preloadingEnabled)
        {
            // In preloading mode even one buffered ad blocks a new start; with bufferSize 3 and 1
            // ad left, nothing is restarted here.
            int availableAds = RewardedAdPreloader.getNumAdsAvailable(adUnitId);
            if (availableAds > 0)
            {
                logDebug(DebugLogType.ERROR, "RewardedAd-preloadAd - Attempt Failed - There's already a preloaded Ad");
                return;
            }
        }
        else
        {
            if (this.rewardedAd != null)
            {
                logDebug(DebugLogType.ERROR, "RewardedAd-loadAd - Attempt Failed [There's already a loaded Ad: " + this.rewardedAd + "]");
                return;
            }
        }


        if (this.preloadingEnabled)
        {
            PreloadConfiguration preloadConfig =
                new PreloadConfiguration.Builder(adUnitId)
                    .setBufferSize(this.bufferSize)
                    .build();
            logDebug(DebugLogType.VERBOSE, "RewardedAd-preloadAd - Attempt - " + adUnitId + ", BufferSize: " + preloadConfig.getBufferSize());
            // Preload callbacks feed the same handlers as a direct load. onAdPreloaded passes null
            // because preloaded ads stay inside the preloader until presentAd polls them.
            // Exhaustion is only logged.
            RewardedAdPreloader.start(adUnitId, preloadConfig, new PreloadCallbackV2() {
                @Override public void onAdPreloaded(String s, ResponseInfo responseInfo)
                {
                    AdMobVideoProvider.this.onAdLoadSucceeded(null);
                }

                @Override public void onAdFailedToPreload(String s, AdError e)
                {
                    AdMobVideoProvider.this.onAdLoadFailed(e);
                }

                @Override public void onAdsExhausted(String s)
                {
                    logDebug(DebugLogType.INFO, "RewardedAd-onAdsExhausted - preloadId: " + s);
                }
            });
        }
        else
        {
            // canRequestAds gates only the direct-load path, so a second requestAd arriving before
            // the first load's callback is refused here.
            if (!this.canRequestAds)
            {
                logDebug(DebugLogType.ERROR, "RewardedAd-startLoadWithCallback - Attempt Failed [canRequestAds: false]");
                return;
            }
            logDebug(DebugLogType.ERROR, "RewardedAd-loadAd - Attempt - " + adUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override public void onAdLoaded(@NonNull RewardedAd rewardedAd)
                {
                    super.onAdLoaded(rewardedAd);
                    AdMobVideoProvider.this.onAdLoadSucceeded(rewardedAd);
                }

                @Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                {
                    super.onAdFailedToLoad(loadAdError);
                    AdMobVideoProvider.this.onAdLoadFailed(loadAdError);
                }
            });

            // Cleared once the request is handed to the SDK; onAdLoadSucceeded and onAdLoadFailed
            // both set it true again.
            setCanRequestAds(false);
        }
    }

    /**
     * Shared failure path for both modes. It counts the failure, which lengthens
     * getNoFillRetryDelay, reopens requests, marks didFailToFetchAd and reports the SDK message to
     * the listener.
     */
    private void onAdLoadFailed(@NonNull AdError error)
    {
        final String adUIdString = this.configurationValue1;
        final String errorString =
            String.format(
                Locale.US,
                "Error - [Code: %d, Message: %s]", error.getCode(), error.getMessage()
            );

        if (!this.preloadingEnabled)
        {
            // Direct mode drops any held ad, so isReadyToPresentAd reports false until a later
            // load succeeds.
            this.rewardedAd = null;
            logDebug(DebugLogType.ERROR, "RewardedAd-onAdFailedToLoad - adUnitId: " + adUIdString + ", " + errorString);
        }
        else
        {
            logDebug(DebugLogType.ERROR, "RewardedAd-onAdFailedToPreload - adUnitId: " + adUIdString + ", " + errorString);
        }

        // Three failures in a row make the next retry delay 2^3 = 8 seconds.
        this.consecutiveFailures++;
        setCanRequestAds(true);
        this.didFailToFetchAd = true;
        SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = this.solriNoProviderListener;
        if (solriNoProviderListener != null)
        {
            solriNoProviderListener.didFailToPreloadAdWithInformation(this, error.getMessage());
        }
    }

    /**
     * Success path for both modes. A non-null ad from a direct load gets its callbacks and is
     * stored; a null ad, from a preload, only logs the buffered count. Either way the failure
     * streak resets and the listener gets an empty information map.
     */
    private void onAdLoadSucceeded(@Nullable RewardedAd rewardedAd)
    {
        final String adUIdString = this.configurationValue1;
        // A null ad takes this branch even in direct mode, leaving rewardedAd unchanged.
        if (this.preloadingEnabled || rewardedAd == null)
        {
            int numberPreloaded = RewardedAdPreloader.getNumAdsAvailable(adUIdString);
            logDebug(DebugLogType.INFO, "RewardedAd-onAdPreloaded - Available Ads: " + numberPreloaded);
        }
        else
        {
            // Callbacks are attached before the ad is stored, so its later show reports revenue
            // and lifecycle events without further setup.
            rewardedAd.setOnPaidEventListener(createPaidEventListener(rewardedAd));
            rewardedAd.setFullScreenContentCallback(buildFullScreenContentCallback(rewardedAd));
            this.rewardedAd = rewardedAd;
            logDebug(DebugLogType.INFO, "RewardedAd-onAdLoaded - " + this.rewardedAd);
        }

        // Resetting the streak drops getNoFillRetryDelay back to 2^0 = 1 second.
        this.consecutiveFailures = 0;
        setCanRequestAds(true);
        this.didFailToFetchAd = false;
        SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = this.solriNoProviderListener;
        if (solriNoProviderListener != null)
        {
            solriNoProviderListener.didPreloadAdWithInformation(this, new HashMap<String, Object>());
        }
    }



    /**
     * Builds a revenue listener bound to one ad. Each paid event builds a JSON description and an
     * AdMobRevenueData, stores the value in eventValue and forwards it as "rewarded" revenue.
     */
    @NonNull
    private OnPaidEventListener createPaidEventListener(@NonNull final RewardedAd ad)
    {
        return new OnPaidEventListener()
        {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue)
            {
                JSONObject adObject = AdMobJsonHelper.getAdJson("rewarded", ad.getAdUnitId(), adValue, ad.getResponseInfo());
                AdMobRevenueData adMobRevenueData = new AdMobRevenueData(ad, adValue, adObject, ad.getResponseInfo());
                // Converts micros to currency units: 2,500,000 micros gives 2.5.
                AdMobVideoProvider.this.eventValue = adMobRevenueData.getAdValue().getValueMicros() / 1_000_000d;

                SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = AdMobVideoProvider.this.solriNoProviderListener;
                if (solriNoProviderListener != null)
                {
                    solriNoProviderListener.onAdRevenue(
                        AdMobVideoProvider.this,
                        "rewarded",
                        adMobRevenueData
                    );
                }
            }
        };
    }

    /**
     * Tells the listener a show is being tried. "ad_mediation_network" is added only when the
     * response names a loaded adapter; otherwise the map goes out empty.
     */
    private void reportPresentAttempt(@NonNull ResponseInfo ri)
    {
        SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = this.solriNoProviderListener;
        if (solriNoProviderListener != null)
        {
            HashMap<String, Object> information = new HashMap<>();

            AdapterResponseInfo adapterResponseInfo = ri.getLoadedAdapterResponseInfo();
            if (adapterResponseInfo != null)
            {
                String adapter = adapterResponseInfo.getAdapterClassName();
                information.put("ad_mediation_network", AdMobJsonHelper.getNetworkFromAdapter(adapter));
            }

            solriNoProviderListener.didAttemptToPresentAdWithInformation(this, information);
        }
    }

    /**
     * Used when there is no ad to show. It sends an attempt with empty information, then a failure
     * naming adTypeName, so the listener still sees an attempt followed by its outcome. Nothing is
     * reported or logged without a listener.
     */
    private void reportPresentFailure(@NonNull String adTypeName)
    {
        final SolriNoProvider.SolriNoProviderListener solriNoProviderListener = this.solriNoProviderListener;
        if (solriNoProviderListener != null)
        {
            solriNoProviderListener.didAttemptToPresentAdWithInformation(this, new HashMap<String, Object>());

            String reason = "Failed to present ad: " + adTypeName + " is null, not ready to present";
            logDebug(DebugLogType.ERROR, adTypeName + "-presentAd - [0] " + reason);
            solriNoProviderListener.didFailToPresentAdWithInformation(
                this, new HashMap<String, Object>(), reason
            );
        }
    }

    @NonNull
    private FullScreenContentCallback buildFullScreenContentCallback(final RewardedAd rewardedAd)
    {
        // Built once when the callback is created, with no AdValue, and shared by the show,
        // dismiss and show-failure events of that ad.
        final JSONObject adJson = AdMobJsonHelper.getAdJson(
            "rewarded",
            rewardedAd.getAdUnitId(),
            null,
            rewardedAd.getResponseInfo()
        );

        return new FullScreenContentCallback() {
            @Override public void onAdClicked() {
                super.onAdClicked();
                logDebug(
                    DebugLogType.INFO,
                    "RewardedAd-onAdClicked"
                );
            }

            @Override public void onAdDismissedFullScreenContent()
            {
                super.onAdDismissedFullScreenContent();
                logDebug(DebugLogType.INFO, "RewardedAd-onAdDismissedFullScreenContent");
                // Dismissal reopens requests, so the next requestAd in direct mode can load again.
                AdMobVideoProvider.this.setCanRequestAds(true);

                long elapsedMillis = System.currentTimeMillis() - AdMobVideoProvider.this.showStartTimeMillis;
                // toSeconds truncates: 12,750 ms on screen is reported as 12.
                long showTimeSec = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);
                HashMap<String, Object> information = new HashMap<>();
                information.put(
                    "ad_mediation_network",
                    AdMobJsonHelper.getNetworkFromResponseInfo(
                        rewardedAd.getResponseInfo(),
                        AdMobVideoProvider.this.getNetworkName()
                    )
                );
                information.put(
                    "ad_show_time",
                    (int) showTimeSec
                );
                // The same JSON built at callback creation is sent with dismissal, show and
                // failure reports.
                information.put("ad_mob_json_data", adJson);
                SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = AdMobVideoProvider.this.solriNoProviderListener;
                if (solriNoProviderListener != null)
                {
                    solriNoProviderListener.didDismissAdWithInformation(AdMobVideoProvider.this, information);
                }
            }

            @Override public void onAdFailedToShowFullScreenContent(
                @NonNull AdError adError
            )
            {
                super.onAdFailedToShowFullScreenContent(adError);
                String errorString =
                    String.format(
                        Locale.US,
                        "Error - [Domain: %s, Code: %d, Message: %s]",
                        adError.getDomain(), adError.getCode(), adError.getMessage()
                    );
                logDebug(DebugLogType.ERROR, "RewardedAd-onAdFailedToShowFullScreenContent - " + errorString);

                // Show failures also count toward the retry backoff, and nothing in this callback
                // resets canRequestAds.
                AdMobVideoProvider.this.consecutiveFailures++;
                HashMap<String, Object> information = new HashMap<>();
                information.put("ad_mob_error", adError.getCode());
                information.put("ad_mob_json_data", adJson);
                SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = AdMobVideoProvider.this.solriNoProviderListener;
                if (solriNoProviderListener != null)
                {
                    solriNoProviderListener.didFailToPresentAdWithInformation(
                        AdMobVideoProvider.this,
                        information,
                        adError.getMessage()
                    );
                }
            }

            @Override public void onAdImpression()
            {
                super.onAdImpression();
                logDebug(DebugLogType.INFO, "RewardedAd-onAdImpression");
            }

            @Override public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                logDebug(DebugLogType.INFO, "RewardedAd-onAdShowedFullScreenContent");
                // Recorded before reporting; onAdDismissedFullScreenContent subtracts it from the
                // dismissal time.
                AdMobVideoProvider.this.showStartTimeMillis = System.currentTimeMillis();

                HashMap<String, Object> information = new HashMap<>();
                information.put(
                    "ad_mediation_network",
                    AdMobJsonHelper.getNetworkFromResponseInfo(
                        rewardedAd.getResponseInfo(),
                        AdMobVideoProvider.this.getNetworkName()
                    )
                );
                information.put("ad_mob_json_data", adJson);
                SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = AdMobVideoProvider.this.solriNoProviderListener;
                if (solriNoProviderListener != null)
                {
                    solriNoProviderListener.didPresentAdWithInformation(AdMobVideoProvider.this, information);
                }
            }
        };
    }

    /**
     * Prefixes each message with the provider header. Messages are silently dropped when no
     * listener is set, so early logs in other methods vanish in that case.
     */
    private void logDebug(@NonNull DebugLogType type, @NonNull String title)
    {
        SolriNoProvider.SolriNoProviderListenerOptional solriNoProviderListener = this.solriNoProviderListener;
        if (solriNoProviderListener == null)
        {
            return;
        }

        title = "AdMobProvider-RewardedVideo\n" + title;
        solriNoProviderListener.debugLog(type, title);
    }

    //===========================================================
    // Super Class Overriding Methods
    //===========================================================


    @Override
    public void destroyAd()
    {
        // Detaches the callbacks from the held ad so it no longer calls into this provider, then
        // drops it.
        super.destroyAd();
        if (this.rewardedAd != null)
        {
            this.rewardedAd.setOnPaidEventListener(null);
            this.rewardedAd.setFullScreenContentCallback(null);
            this.rewardedAd = null;
        }

        // This clears preloaded ads only for the ad unit this provider uses.
        if (this.configurationValue1 != null)
        {
            RewardedAdPreloader.destroy(this.configurationValue1);
        }

        String methodName = "destroyAd()";
        // Produces text such as "[AdMobVideo] === destroyAd() ===".
        String description = "[" + name() + "] === " + methodName + " ===";
        logDebug(DebugLogType.ERROR, description);
    }

    @Override
    @Nullable
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public double getNoFillRetryDelay()
    {
        // Exponential backoff in seconds, bounded by the min at 2^6 = 64. Zero failures give 1 s,
        // 3 give 8 s and 10 give 64 s. The value is returned in milliseconds, e.g. 8000.0.
        long delay = (long) Math.pow(2, Math.min(6, this.consecutiveFailures));
        if (delay > 64)
        {
            delay = 64;
        }
        logDebug(DebugLogType.ERROR, "RewardedAd-NoFillDelaySec: " + delay);
        return TimeUnit.SECONDS.toMillis(delay);
    }

    @Override
    public void initializeAdProvider(@NonNull Activity activity)
    {
        super.initializeAdProvider(activity);

        setActivity(this.getActivity());
        // Direct-mode loading starts out allowed after initialization.
        setCanRequestAds(true);
    }

    @Override
    public boolean isReadyToPresentAd()
    {
        // Checks in order: the base class, then ad unit id validity, then availability in
        // whichever store the current mode uses.
        boolean readyToPresent = super.isReadyToPresentAd();
        if (!readyToPresent)
        {
            logDebug(DebugLogType.ERROR, "RewardedAd-super.isReadyToPresentAd() = false");
            return false;
        }

        final String adUIdString = this.configurationValue1;
        if (adUIdString == null || adUIdString.isEmpty())
        {
            logDebug(DebugLogType.ERROR, "RewardedAd-isReadyToPresentAd - Invalid Ad Unit Id [" + adUIdString + "]");
            return false;
        }

        if (this.preloadingEnabled)
        {
            // Availability is asked of the SDK by ad unit id, not taken from this instance's
            // fields.
            boolean isAdAvailable = RewardedAdPreloader.isAdAvailable(adUIdString);
            if (!isAdAvailable)
            {
                logDebug(DebugLogType.ERROR, "RewardedAd-isReadyToPresentAd[0] - No Ad available");
                return false;
            }
        }
        else
        {
            if (this.rewardedAd == null)
            {
                logDebug(DebugLogType.ERROR, "RewardedAd-isReadyToPresentAd[1] - No Ad available");
                return false;
            }
        }

        return true;
    }

    @NonNull
    @Override
    public String name() {
        return "AdMobVideo";
    }

    /**
     * Must run on the main thread. A null activity produces an attempt followed by a failure;
     * otherwise the show runs inside runOnUiThread, and any exception there becomes a failure
     * report.
     */
    @Override
    public void presentAd(@Nullable final Activity activity)
    {
        // Check if the method is being called from the main (UI) thread.
        // If it isn't, throw an IllegalStateException.
        if (!Looper.getMainLooper().isCurrentThread())
        {
            throw new IllegalStateException("presentAd() must be called on the main (UI) thread.");
        }

        if (activity == null)
        {
            SolriNoProvider.SolriNoProviderListener solriNoProviderListener = this.solriNoProviderListener;
            if (solriNoProviderListener != null)
            {
                solriNoProviderListener.didAttemptToPresentAdWithInformation(this, new HashMap<String, Object>());

                String message = "Failed to present ad: Activity is null";
                solriNoProviderListener.didFailToPresentAdWithInformation(
                    this,
                    new HashMap<String, Object>(),
                    message
                );
            }
            return;
        }

        // Because the caller is already on the main thread, Activity.runOnUiThread runs this
        // runnable immediately rather than queuing it.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RewardedAd adToPresent = null;

                AdMobVideoProvider.super.presentAd(activity);
                logDebug(DebugLogType.VERBOSE, "RewardedAd-presentAd");
                try
                {
                    if (AdMobVideoProvider.this.preloadingEnabled)
                    {
                        // pollAd removes the ad from the buffer. Callbacks are attached here
                        // because preloaded ads never pass through onAdLoadSucceeded.
                        adToPresent = RewardedAdPreloader.pollAd(AdMobVideoProvider.this.configurationValue1);
                        if (adToPresent == null)
                        {
                            reportPresentFailure("RewardedAd");
                            return;
                        }
                        reportPresentAttempt(adToPresent.getResponseInfo());
                        adToPresent.setOnPaidEventListener(createPaidEventListener(adToPresent));
                        adToPresent.setFullScreenContentCallback(buildFullScreenContentCallback(adToPresent));
                        adToPresent.show(activity, createUserEarnedRewardListener());
                    }
                    else
                    {
                        adToPresent = AdMobVideoProvider.this.rewardedAd;
                        if (adToPresent == null)
                        {
                            reportPresentFailure("RewardedAd");
                            return;
                        }
                        reportPresentAttempt(adToPresent.getResponseInfo());
                        adToPresent.show(activity, createUserEarnedRewardListener());
                        // The held ad is used once: it is cleared after show so the next requestAd
                        // can load a replacement, and requests are reopened.
                        AdMobVideoProvider.this.rewardedAd = null;
                        AdMobVideoProvider.this.setCanRequestAds(true);
                    }
                }

                catch(Exception e)
                {
                    String reason;

                    // If the exception came before an ad was taken, for example from the base
                    // presentAd or pollAd, adToPresent is still null and the reason says no ad was
                    // ready; otherwise the exception message is used.
                    if (adToPresent == null)
                    {
                        reason = "Failed to present ad: ";
                        reason += "Admob RewardedAd is null, not ready to present";
                    }
                    else
                    {
                        reason = "Failed to present ad: " + e.getMessage();
                    }

                    logDebug(DebugLogType.ERROR, "RewardedAd-presentAd - [1] " + reason);

                    SolriNoProvider.SolriNoProviderListener listener = AdMobVideoProvider.this.solriNoProviderListener;
                    if (listener != null)
                    {
                        listener.didFailToPresentAdWithInformation(AdMobVideoProvider.this, new HashMap<String, Object>(), reason);
                    }
                }
            }
        });
    }

    @Override
    public void requestAd()
    {
        super.requestAd();
        // Refuses when an ad is already ready. An invalid ad unit id also makes this false, and
        // loadAd then rejects it.
        boolean isReadyToPresent = isReadyToPresentAd();
        if (isReadyToPresent)
        {
            logDebug(DebugLogType.ERROR, "RewardedAd-requestAd - Attempt Failed - There is already a ready-to-present Ad");
            return;
        }

        final Activity activity = getActivity();
        if (activity == null)
        {
            logDebug(DebugLogType.ERROR, "RewardedAd-requestAd - Attempt Failed - Null Activity");
            return;
        }
        logDebug(DebugLogType.VERBOSE, "RewardedAd-requestAd");

        // Loading is posted to the activity's UI thread, where the SDK load and preload calls are
        // made.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobVideoProvider.this.loadAd(activity);
            }
        });
    }

    /**
     * Not validated here; it takes effect at the next preload start in loadAd.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setPreloadingEnabled(boolean preloadingEnabled) {
        // Read on every load, readiness check and present, so the store those calls use follows
        // the current value.
        this.preloadingEnabled = preloadingEnabled;
    }
}
