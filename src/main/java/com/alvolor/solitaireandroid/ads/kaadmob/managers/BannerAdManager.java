/*
 * Drives banner ads through one shared instance: showBannerAd records the container and activity,
 * then either re-presents the cached provider or loads one, and finally starts the refresh cycle.
 * Banner providers come from the shared KaAdsManager, either synchronously in loadBanner or later
 * through didReceiveBannerAdWithInformation, and each presentation is reported to a weakly held
 * listener. Refreshing uses a main-looper Handler that posts one onRefreshTick after the
 * configured interval, and the tick reloads the banner without posting another. Whether anything
 * happens depends on the remove-ads purchase, the strategy's banner flag, and the listener's
 * isBannerRequestAvailable answer.
 */
package com.alvolor.solitaireandroid.ads.kaadmob.managers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.androidsharedlibs.solrino.core.KooAdType;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoListeners;
import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;
import com.alvolor.androidsharedlibs.solrino.kaadmanager.KaAdsManager;
import com.alvolor.androidsharedlibs.solrino.providers.SolriNoBannerProvider;
import com.alvolor.kaadmob.admobmediation.providers.AdMobBannerProvider;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.ads.kaadmob.SolitaireKaAdMobStrategy;
import com.alvolor.solitaireandroid.ads.kaadmob.adModels.BannerAd;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.store.IAPHistory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BannerAdManager extends ManagerBase implements SolriNoListeners.SolriNoBannerListener {
    // Banner request amd event time
    private static double lastBannerRequestTime = 0;
    private static double lastBannerEventTime = 0;
    /**
     * Set by initialize from System.currentTimeMillis, so it holds epoch milliseconds.
     */
    private static double initializationTime = 0;

    private boolean bannerEnabled;
    private SolriNoBannerProvider bannerProvider;
    private int refreshIntervalSec;
    /**
     * Container and activity are held weakly so the singleton does not keep them alive; once they
     * are collected, get() returns null and presentBanner returns early.
     */
    private WeakReference<ConstraintLayout> containerRef = new WeakReference<>(null);
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private boolean autoRefreshEnabled;
    private boolean refreshing;
    private final Handler handler;
    private Runnable refreshRunnable;
    private String bannerAdSource;
    private WeakReference<BannerAdManagerListener> listenerRef = new WeakReference<>(null);
    /**
     * The static methods, initialize and setBannerAdContainer act on this instance, so an object
     * made through the public constructor does not receive that state.
     */
    private static final BannerAdManager instance = new BannerAdManager();

    public BannerAdManager() {
        bannerEnabled = true;
        autoRefreshEnabled = true;
        refreshing = false;
        // Bound to the main looper, so refresh ticks run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static BannerAdManager getInstance() {
        return instance;
    }


    public void initialize() {
        getInstance().onConfigUpdated();
        initializationTime = System.currentTimeMillis();
    }

    public static void setBannerAdManagerSource(String source) {
        getInstance().bannerAdSource = source;
    }

    public static void setBannerAdManagerListener(BannerAdManagerListener listener)
    {
        getInstance().listenerRef = new WeakReference<>(listener);
    }

    public static String getBannerAdManagerSource() {
        return getInstance().bannerAdSource;
    }

    public void setBannerAdContainer(ConstraintLayout container) {
        getInstance().containerRef = new WeakReference<>(container);
    }

    @Override
    protected void onConfigUpdated() {
        bannerEnabled = SolitaireKaAdMobStrategy.getInstance().isAdTypeEnabled(KooAdType.KooAdTypeBanner);
        refreshIntervalSec = SolitaireKaAdMobStrategy.getInstance().getBannerAdsRefreshIntervalSec();
    }

    public static boolean shouldShowBannerAd() {
        // A remove-ads purchase wins over every other setting.
        if (IAPHistory.hasBoughtIAP("com.alvolor.solitaireandroid.removeads")) {
            return false;
        }

        BannerAdManager manager = getInstance();
        // A listener that was never registered, or has already been collected, also means no
        // banner, even when the strategy enables banners.
        if (manager.listenerRef != null && manager.listenerRef.get() != null) {
            return manager.bannerEnabled;
        }

        return false;
    }

    public static void showBannerAd(Activity parent, ConstraintLayout container) {
        BannerAdManager manager = getInstance();
        if (!BannerAdManager.shouldShowBannerAd())
            return;

        manager.containerRef = new WeakReference<>(container);
        KaAdsManagerInstance.getInstance().getKaAdsManager().setBannerContainer(container);
        // Presenting or loading happens only when the activity changes; a repeat call with the
        // same activity only updates the container and resumes refresh.
        if (manager.activityRef.get() != parent)
        {
            manager.activityRef = new WeakReference<>(parent);
            if (manager.bannerProvider != null)
            {
                manager.presentBanner(manager.bannerProvider, false);
            }else
            {
                manager.loadBanner();
            }
        }

        manager.resumeBannerRefresh();
    }

    public void resumeBannerRefresh() {
        BannerAdManagerListener listener = null;
        if (listenerRef != null)
            listener = listenerRef.get();
        if (listener != null) {
            // Refresh starts only when a listener exists and allows a banner request.
            if (listener.isBannerRequestAvailable())
                startRefresh();
        }
    }

    public void stopBannerRefresh() {
        cancelRefresh();
    }


    public void destroyAds() {
        if (bannerProvider != null)
            bannerProvider.destroyAd();
    }


    // Private

    private void cancelRefresh() {
        refreshing = false;
        // Only the pending tick is removed; refreshRunnable itself is kept until the next
        // startRefresh replaces it.
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }

        // Stop banner pre-loading
        KaAdsManager manager = KaAdsManagerInstance.getInstance().getKaAdsManager();
        manager.stopPreloadingAdsOfType(KooAdType.KooAdTypeBanner);
    }

    private void loadBanner() {
        KaAdsManager manager = KaAdsManagerInstance.getInstance().getKaAdsManager();
        SolriNoProvider bestProvider = manager.getProviderOfType(KooAdType.KooAdTypeBanner);
        // If the manager returns no banner-capable provider, the previously cached bannerProvider
        // is kept and used below.
        if (bestProvider instanceof SolriNoBannerProvider)
            bannerProvider = (SolriNoBannerProvider) bestProvider;

        if (bannerProvider != null) {
            boolean isReadyToPresent = bannerProvider.isReadyToPresentAd();
            // A ready provider is shown at once as fresh; otherwise refreshBanner requests one,
            // and the result arrives through didReceiveBannerAdWithInformation, which presents it.
            if (isReadyToPresent)
                presentBanner(bannerProvider, true);
            else
                bannerProvider.refreshBanner();
        }
    }

    /**
     * Only updates the cached provider; nothing is presented.
     */
    public static void refreshActiveProviders() {
        KaAdsManager manager = KaAdsManagerInstance.getInstance().getKaAdsManager();
        SolriNoProvider adsProvider = manager.getProviderOfType(KooAdType.KooAdTypeBanner);
        if (adsProvider instanceof SolriNoBannerProvider)
            getInstance().bannerProvider = (SolriNoBannerProvider) adsProvider;

    }

    private void presentBanner(SolriNoBannerProvider ad, boolean isFreshAd) {
        ConstraintLayout container = containerRef.get();
        if (container == null) {
            return;
        }

        // Only AdMob banner providers are attached and shown; for any other provider type nothing
        // is displayed and the listener is not notified.
        if (ad instanceof AdMobBannerProvider) {
            AdMobBannerProvider admobProvider = (AdMobBannerProvider) ad;
            admobProvider.setBannerContainer(container);
            admobProvider.addToParent();
            ad.presentAd(getInstance().activityRef.get());
            // showBanner is posted to the container's queue so it runs later on the UI thread,
            // after the view has been attached above.
            container.post(new Runnable() {
                @Override
                public void run() {
                    ad.showBanner();
                }
            });

            BannerAdManagerListener listener = null;
            if (listenerRef != null)
                listener = listenerRef.get();
            if (listener != null)
                listener.didPresentBannerAd(BannerAd.bannerAd(ad, getBannerAdManagerSource(), isFreshAd));
        }
    }

    private void onRefreshTick() {
        // Passing null clears every pending callback and message on this handler, not just
        // refreshRunnable.
        handler.removeCallbacksAndMessages(null);
        BannerAdManagerListener listener = null;
        if (listenerRef != null)
            listener = listenerRef.get();
        if (listener != null) {
            // The tick does not schedule another one; the next refresh needs startRefresh to run
            // again, for example through resumeBannerRefresh.
            if (listener.isBannerRequestAvailable()) {
                refreshActiveProviders();
                loadBanner();
            }
        }
    }

    private void startRefresh() {
        refreshing = true;
        KaAdsManager manager = KaAdsManagerInstance.getInstance().getKaAdsManager();
        manager.startPreloadingAdsOfType(KooAdType.KooAdTypeBanner);
        manager.startRefreshBannerAds();
        refreshRunnable = () -> onRefreshTick();
        if (autoRefreshEnabled) {
            handler.removeCallbacksAndMessages(null);
            // The interval is converted to milliseconds, so 30 s becomes a 30000 ms delay;
            // clearing the handler first leaves at most one pending tick.
            handler.postDelayed(refreshRunnable, (long) refreshIntervalSec * 1000L);
        }
    }

    public void setSolriNoManager(@NonNull KaAdsManager manager) {
        // Registers this object, not necessarily the shared instance, as the manager's banner
        // listener.
        manager.setBannerListener(this);
    }


    // Listener

    @Override
    public void didReceiveBannerAdWithInformation(SolriNoProvider network, HashMap<String, Object> info) {
        // Providers that are not banner providers are ignored; any other provider replaces the
        // cached one and is shown as a fresh ad.
        if (network instanceof SolriNoBannerProvider) {
            bannerProvider = (SolriNoBannerProvider) network;
            presentBanner(bannerProvider, true);
        }
    }

    @Override
    public void didFailToReceiveBannerAdWithError(SolriNoProvider network, String errorMsg) {

    }

    @Override
    public void didAttemptToPresentBannerAdWithInformation(SolriNoProvider network, HashMap<String, Object> info) {

    }

    @Override
    public void didDismissBannerAdWithInformation(SolriNoProvider network, HashMap<String, Object> info) {

    }

    /**
     * Gates refresh requests through isBannerRequestAvailable and receives a BannerAd for each
     * presentation.
     */
    public interface BannerAdManagerListener {
        void didPresentBannerAd(BannerAd bannerAd);

        void didFailToPresentBannerAd(BannerAd bannerAd);

        boolean isBannerRequestAvailable();

        boolean isBannerShowAvailable();
    }
}
