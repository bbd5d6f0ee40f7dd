/*
 * Builds and manages one AdMob banner view for a mediation layer. Setters store the container,
 * layout params, size, refresh configuration and preloading flag, and initializeAdProvider checks
 * them before it posts creation to the container's UI queue. A built view is reused while the
 * requested size has the same area as the previous one; otherwise it is destroyed and rebuilt.
 * Attaching, showing, hiding and loading run as posted or runOnUiThread tasks, so they read adView
 * and bannerContainer as they are when the task runs. Load results and paid events go to
 * solriNoProviderListener when it is set.
 */
package com.alvolor.kaadmob.admobmediation.providers;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoBannerProvider;
import com.alvolor.androidsharedlibs.kore.helper.JSONGetterHelper;
import com.alvolor.kaadmob.admobmediation.AdMobJsonHelper;
import com.alvolor.kaadmob.admobmediation.AdMobRevenueData;
import com.alvolor.solitaireandroid.ads.googleadmob.helpers.AdMobUtils;
import com.alvolor.kaadmob.admobmediation.bannerviews.AdMobBannerRefreshView;
import com.alvolor.kaadmob.admobmediation.bannerviews.AdMobBannerStandardView;
import com.alvolor.kaadmob.admobmediation.bannerviews.AdMobBannerView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Banner provider that creates a refresh view when preloading is enabled and a standard view
 * otherwise, attaches it to the banner container and forwards load, failure and revenue events to
 * solriNoProviderListener. The container, ad size and ad unit id must be set before
 * initializeAdProvider.
 */
public class AdMobBannerProvider extends SolriNoBannerProvider {

    /**
     * The one live banner. destroyAd or a rebuild can replace or null it between posting a task
     * and running it, so each task rechecks it.
     */
    private AdMobBannerView adView = null;
    private ViewGroup.LayoutParams bannerAdViewLayoutParams;
    private AdSize adSize;
    /**
     * Size the current adView was built with. A reinitialize compares its area with adSize: 320x50
     * after 320x50 reuses the view, but 300x250 forces a rebuild.
     */
    private AdSize currentAdSize;
    private ViewGroup bannerContainer;
    /**
     * Set by requestAd and not cleared in this class, so startPreloadingAds triggers its own
     * request only if none was made before.
     */
    private boolean adRequested = false;
    private boolean preloadingEnabled;
    /**
     * Wall-clock millis of the previous paid event, or -1 until the first one arrives; feeds
     * ad_show_time.
     */
    private long lastPaidEventTime = -1;
    private BannerRefreshConfiguration bannerRefreshConfig;

    /**
     * Only the product is compared, so swapped dimensions such as 320x50 and 50x320 count as the
     * same size.
     */
    private int getAdSizeArea(AdSize adSize) {
        return adSize.getWidth() * adSize.getHeight();
    }

    /**
     * The listener closes over the view passed in, not the field. Events therefore report the unit
     * id and response of the view they were created for, even after adView is replaced.
     */
    private AdListener createAdListener(AdMobBannerView adView) {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                logMessage(DebugLogType.ERROR, "BannerAd-onAdLoaded - " + adError.getMessage());

                if (solriNoProviderListener != null) {
                    solriNoProviderListener.didFailToPreloadAdWithInformation(
                            AdMobBannerProvider.this,
                            adError.getMessage()
                    );
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                String adUnitId = adView.getAdUnitId();
                HashMap<String, Object> adShowResultInformation = new HashMap<>();
                JSONObject adData = AdMobJsonHelper.getAdJson("banner", adUnitId, null, adView.getResponseInfo());
                adShowResultInformation.put("ad_mob_json_data", adData);
                // Falls back to an empty string when the ad JSON has no network key.
                String mediationNetwork = JSONGetterHelper.getString(adData, "ad_mediation_network", "");
                adShowResultInformation.put("ad_mediation_network", mediationNetwork);
                int adViewHash = adView.hashCode();

                logMessage(DebugLogType.INFO, "BannerAd-onAdLoaded - " + mediationNetwork + "\nadView: " + adViewHash + "\n" + adData);

                if (solriNoProviderListener != null) {
                    solriNoProviderListener.didPresentAdWithInformation(
                            AdMobBannerProvider.this,
                            adShowResultInformation
                    );
                }
            }
        };
    }
    /**
     * Must run on the UI thread; addToParent posts it to the container. A view already inside
     * bannerContainer is left alone, so repeated calls never add it twice.
     */
    private void attachBannerView() {
        if(adView == null){
            logMessage(DebugLogType.ERROR, "addToParent() - bannerView is null");
            return;
        }

        View adViewContainer = adView.getBannerView();
        if (adViewContainer == null) {
            logMessage(DebugLogType.ERROR, "addToParent() - adView is null");
            return;
        }

        // Step 1: Nếu adViewContainer đã có parent và parent đó KHÁC bannerContainer → xoá khỏi parent cũ
        ViewParent oldParent = adViewContainer.getParent();
        // A view may belong to only one parent, and addView throws IllegalStateException for a
        // view that still has one. It must leave any other parent first.
        if (oldParent instanceof ViewGroup && oldParent != bannerContainer) {
            ((ViewGroup) oldParent).removeView(adViewContainer);
            logMessage(DebugLogType.DEBUG, "Banner[" + AdMobUtils.getLogStringForView(adViewContainer) + "] removed from old parent");
        }

        // Step 2: Add vào container nếu chưa add
        ViewParent currentParent = adViewContainer.getParent();
        if (currentParent != bannerContainer) {
            adViewContainer.setLayoutParams(bannerAdViewLayoutParams);
            bannerContainer.addView(adViewContainer);
            adView.setVisibility(true);
            adView.onShow();
            logMessage(DebugLogType.DEBUG, "Banner[" + AdMobUtils.getLogStringForView(adViewContainer) + "] added to Holder[" + AdMobUtils.getLogStringForView(bannerContainer) + "]");
        } else {
            logMessage(DebugLogType.DEBUG, "addToParent() - banner already in this parent");
        }
    }

    /**
     * Without a listener nothing is logged. Every message gets the provider prefix on its own
     * line.
     */
    private void logMessage(DebugLogType logType, String message) {
        if(solriNoProviderListener == null) return;
        String providerMessage = "AdMobProvider-Banner\n" + message;
        solriNoProviderListener.debugLog(logType, providerMessage);
    }

    private OnPaidEventListener createPaidEventListener(AdMobBannerView adView) {
        return new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                String adUnitId = adView.getAdUnitId();
                ResponseInfo responseInfo = adView.getResponseInfo();
                JSONObject adData = AdMobJsonHelper.getAdJson("banner", adUnitId, adValue, responseInfo);

                // ad_show_time is the whole number of seconds since the previous paid event, and
                // toSeconds truncates: events 45,900 ms apart give 45. The first event records -1.
                // The timestamp is updated only after the difference is taken.
                try {
                    if (lastPaidEventTime != -1) {
                        long diffMills = System.currentTimeMillis() - lastPaidEventTime;
                        int ad_show_time_secs = (int) TimeUnit.MILLISECONDS.toSeconds(diffMills);
                        adData.put("ad_show_time", ad_show_time_secs);
                    } else {
                        adData.put("ad_show_time", -1);
                    }
                    lastPaidEventTime = System.currentTimeMillis();
                } catch (Exception e) {

                }

                AdMobRevenueData revenueData = new AdMobRevenueData(adView, adValue, adData, responseInfo);

                // Converts micros to currency units: 1,250,000 micros becomes 1.25.
                eventValue = (double)adValue.getValueMicros() / 1000000;
                logMessage(DebugLogType.INFO, "BannerAd-onPaidEvent - " + adData);
                if(solriNoProviderListener != null) {
                    solriNoProviderListener.onAdRevenue(
                            AdMobBannerProvider.this,
                            "BANNER",
                            revenueData
                            );
                }
            }
        };
    }
    /**
     * Without a container it only logs. Otherwise attaching is deferred to the container's message
     * queue, so it is safe to call from any thread.
     */
    public void addToParent() {
        if (bannerContainer == null) {
            logMessage(DebugLogType.ERROR, "addToParent() - bannerAdsHolder is null");
            return;
        }
        bannerContainer.post(() -> {
            attachBannerView();
        });
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        // Detaches the banner view and destroys it, then clears the field. Later tasks and
        // initializeAdProvider then treat the provider as having no view and build a fresh one.
        if (adView != null) {
            if(adView.getParent() instanceof ViewGroup){
                ((ViewGroup) adView.getParent()).removeView(adView.getBannerView());
            }

            adView.destroyView();
            adView = null;
        }

        logMessage(DebugLogType.ERROR, "[" + name() + "] === destroyAd() ===");
    }

    @Override
    public void hideBanner() {
        logMessage(DebugLogType.INFO, "hideBanner()");
        // Does nothing until an activity and a view exist.
        if(getActivity() == null || adView == null) return;

        // Early out to avoid scheduling a UI task unnecessarily
        if(adView.getBannerView().getVisibility() == View.GONE) return;

        // If setBannerContainer swaps the container before the task runs, the captured one no
        // longer matches and the task does nothing.
        ViewGroup capturedParent = bannerContainer;
        Runnable hideRunnable = new Runnable(){
            @Override
            public void run() {
                if(adView == null || adView.getBannerView() == null) return;
                if(capturedParent != bannerContainer) return;
                adView.getBannerView().setVisibility(View.GONE);
                adView.onHide();
            }
        };

        // Run on the UI thread
        adView.getBannerView().post(hideRunnable);
    }

    @Override
    public void initializeAdProvider(Activity currentActivity) {
        super.initializeAdProvider(currentActivity);

        // The checks run in a fixed order and stop at the first failure, so only that reason is
        // reported. With both the unit id and the container missing, the listener hears only "No
        // Ad Unit Id".
        if(currentActivity == null) {
            if(solriNoProviderListener != null)
                solriNoProviderListener.didFailToPreloadAdWithInformation(this, "Null Activity");
            return;
        }

        if (configurationValue1 == null) {
            if (solriNoProviderListener != null) {
                solriNoProviderListener.didFailToPreloadAdWithInformation(this, "No Ad Unit Id");
            }
            return;
        }

        if(bannerContainer == null) {
            if (solriNoProviderListener != null) {
                solriNoProviderListener.didFailToPreloadAdWithInformation(this, "No banner ads container");
            }
            return;
        }

        if(adSize == null) {
            if (solriNoProviderListener != null) {
                solriNoProviderListener.didFailToPreloadAdWithInformation(this, "AdSize not initialized");
            }
            return;
        }

        // A refresh configuration is required only with preloading. A standard view receives
        // whatever is set, possibly null.
        if(preloadingEnabled && bannerRefreshConfig == null){
            if (solriNoProviderListener != null) {
                solriNoProviderListener.didFailToPreloadAdWithInformation(this, "AdConfig not initialized");
            }
            return;
        }

        try {
            // The try block covers only posting the task; exceptions thrown inside run are not
            // reported through this path.
            bannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        // Reuse path: the existing view is re-attached and asked to load, and its
                        // size is left unchanged.
                        if (getAdSizeArea(currentAdSize) == getAdSizeArea(adSize)) {
                            logMessage(DebugLogType.INFO, "updateBannerAd()");
                            addToParent();
                            requestAd();
                            return;
                        } else {
                            // After destroying the old view, control falls through to build a
                            // replacement.
                            destroyAd();
                        }
                    }

                    logMessage(DebugLogType.INFO, "createBannerAd()");
                    if(preloadingEnabled) {
                        adView = new AdMobBannerRefreshView(currentActivity);
                    } else {
                        adView = new AdMobBannerStandardView(currentActivity);
                    }
                    adView.setAdUnitId(configurationValue1);
                    adView.setAdSize(adSize);
                    adView.setAdListener(createAdListener(adView));
                    adView.setOnPaidEventListener(createPaidEventListener(adView));

                    adView.setConfiguration(bannerRefreshConfig);

                    // Recorded so the next initializeAdProvider call can decide between reuse and
                    // rebuild.
                    currentAdSize = adSize;

                    addToParent();

                    requestAd();
                }
            });
        } catch (Exception e) {
            if (solriNoProviderListener != null) {
                solriNoProviderListener.didFailToPreloadAdWithInformation(this, e.getMessage());
            }
        }

        // Logged even after a posting failure, and before the posted task has run.
        logMessage(DebugLogType.DEBUG, "Provider initialized");
    }

    @Override
    public String name() {
        return "AdMobBanner";
    }

    @Override
    public void presentAd(Activity currentActivity) {
        super.presentAd(currentActivity);

        // The check runs after super.presentAd has already executed, so the base call happens on
        // any thread.
        if (!Looper.getMainLooper().isCurrentThread())
            throw new IllegalStateException("presentAd() must be called on the main (UI) thread.");

        // Sent with an empty information map, and only once a view exists.
        if(adView != null && solriNoProviderListener != null){
            solriNoProviderListener.didAttemptToPresentAdWithInformation(this, new HashMap<>());
        }
    }

    @Override
    public void refreshBanner() {

        // Skipped when there is no activity. Inside the task, nothing happens without a view or
        // while a load is in progress, so overlapping refresh requests collapse into a single
        // load.
        Activity activity = getActivity();
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adView == null) return;
                if(adView.isLoading()) return;

                logMessage(DebugLogType.INFO, "refreshBanner()");
                adView.load();
            }
        });
    }

    @Override
    public void requestAd() {
        // The flag is set before the load is scheduled, so a later startPreloadingAds will not
        // request again.
        super.requestAd();
        adRequested = true;
        refreshBanner();
    }

    public void setAdConfig(BannerRefreshConfiguration adConfig){
        bannerRefreshConfig = adConfig;
    }
    public void setAdSize(AdSize size) {
        adSize = size;
    }
    public void setBannerAdViewLayoutParams(ViewGroup.LayoutParams params) {
        bannerAdViewLayoutParams = params;
    }
    @Override
    public void setBannerContainer(ViewGroup container) {
        // The base class receives the container first. The log describes the new container before
        // the field is replaced.
        super.setBannerContainer(container);
        logMessage(DebugLogType.DEBUG, "setBannerContainer: " + AdMobUtils.getLogStringForView(container));
        bannerContainer = container;
    }
    /**
     * Read only when initializeAdProvider builds a view. Changing it afterwards affects only the
     * next rebuild.
     */
    public void setPreloadingEnabled(boolean enabled) {
        preloadingEnabled = enabled;
    }
    @Override
    public void showBanner() {
        logMessage(DebugLogType.INFO, "showBanner()");
        // Does nothing until an activity and a view exist. An already visible view skips
        // scheduling entirely.
        if(getActivity() == null || adView == null) return;

        // Early out to avoid scheduling a UI task unnecessarily
        if(adView.getBannerView().getVisibility() == View.VISIBLE) return;

        // Captured for the same reason as in hideBanner: a container swapped before the task runs
        // cancels the show.
        ViewGroup capturedParent = bannerContainer;
        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                if(adView == null || adView.getBannerView() == null) return;
                if(capturedParent != bannerContainer) return;
                adView.getBannerView().setVisibility(View.VISIBLE);
                adView.onShow();
            }
        };

        // Run on the UI thread
        adView.getBannerView().post(showRunnable);
    }

    @Override
    public void startPreloadingAds() {
        // The first call after a view exists and before any request triggers a load; the banner is
        // made visible either way.
        super.startPreloadingAds();
        if(!adRequested && adView != null) {
            requestAd();
        }
        showBanner();
    }

    /**
     * Adds nothing to the base class behavior; a load already running on the view is left to
     * finish.
     */
    @Override
    public void stopPreloadingAds() {
        super.stopPreloadingAds();
    }
}
