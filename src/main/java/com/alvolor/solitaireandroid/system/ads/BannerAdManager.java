/*
 * Runs a banner ad waterfall as a single shared instance: the active banner providers from the
 * shared SolriNo manager are sorted by priority and requested one at a time, head of the list
 * first. Each request arms a 15-second timeout that goes down the same path as a provider failure.
 * A failure drops that provider and requests the next; once the list is empty it is reloaded and a
 * retry is posted after 30 seconds. A received banner is shown if the weakly held listener allows
 * it, or kept as pending, and showing it restarts a 30-second refresh timer that begins a new
 * round. Requests only go out while the app is flagged as in the foreground.
 */
package com.alvolor.solitaireandroid.system.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.solrino.core.KooAdType;
import com.solrino.core.SolriNoListeners;
import com.solrino.core.SolriNoProvider;
import com.solrino.core.SolriNoProviderError;
import com.solrino.providers.SolriNoBannerProvider;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BannerAdManager extends ManagerBase implements SolriNoListeners.SolriNoBannerListener {

    public static float BANNER_AD_BOTTOM_LINE_PERCENT = 0.095f;

    public static float HEADER_BOTTOM_LINE_PERCENT = 0.2f;
    public static float TITLE_BOTTOM_LINE_PERCENT = 0.16f;

    public interface BannerAdManagerListener {
        boolean isBannerShowAvailable();
        boolean isBannerRequestAvailable();
        void didPresentBannerAd(BannerAd bannerAd);
        void didFailToPresentBannerAd(BannerAd bannerAd);
    }

    /**
     * Held weakly, so the manager does not keep the listener alive; every read may return null and
     * each caller checks for it.
     */
    private WeakReference<BannerAdManagerListener> listenerRef = new WeakReference<>(null);
    /**
     * Working list in ascending priority order; providers are removed from it as they fail or
     * deliver, and refreshActiveProviders rebuilds it.
     */
    private ArrayList<SolriNoProvider> providers;
    private Activity activity;
    private BannerAdsHolderFragment holderFragment;
    private SolriNoBannerProvider bannerProvider;
    /**
     * Provider whose fetch is outstanding; failure callbacks from any other provider are ignored
     * while this is set.
     */
    private SolriNoBannerProvider requestedProvider;
    /**
     * Banner that arrived while the listener refused to show it; showPendingBannerAd presents it
     * later.
     */
    private SolriNoBannerProvider pendingProvider;
    /**
     * While true, showBannerAd does not start another request.
     */
    private boolean requestInFlight;
    private boolean inForeground;
    private boolean retryPending;
    /**
     * The three intervals are in seconds and are converted to milliseconds only when posted.
     */
    private int refreshIntervalSeconds = 30;
    private int retryDelaySeconds = 30;
    private int providerTimeoutSeconds = 15;
    private Runnable timeoutRunnable;
    private Runnable refreshRunnable;
    private Runnable retryRunnable;
    /**
     * All three handlers use the main looper, so timeouts, refreshes and retries run on the main
     * thread alongside the SDK callbacks they modify.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    private Handler retryHandler = new Handler(Looper.getMainLooper());

    private boolean bannerEnabled;
    private boolean hasActiveBanner;
    private boolean listenersRegistered;

    private static BannerAdManager instance;

    /**
     * Orders providers by ascending priority() value, so a provider with priority 1 is requested
     * before one with priority 2; ties keep their relative order because Collections.sort is
     * stable.
     */
    static class PriorityComparator implements Comparator<SolriNoProvider>
    {
        @Override
        public int compare (SolriNoProvider provider1, SolriNoProvider provider2){
            if(provider1.priority() < provider2.priority()){
                return -1;
            }else if (provider1.priority() == provider2.priority()){
                return 0;
            }else{
                return 1;
            }
        }
    }

    public static BannerAdManagerListener getBannerAdManagerListener(){
        return BannerAdManager.sharedInstance().listenerRef.get();
    }

    public static boolean haveActiveBanner(){
        return BannerAdManager.sharedInstance().hasActiveBanner;
    }

    public static void setBannerAdManagerListener(BannerAdManagerListener listener){
        BannerAdManager.sharedInstance().listenerRef = new WeakReference<>(listener);
    }

    public static void removeBannerAdManagerListener(BannerAdManagerListener listener){
        BannerAdManager bannerAdManager = BannerAdManager.sharedInstance();
        if (bannerAdManager.listenerRef.get() == listener) {
            bannerAdManager.listenerRef = new WeakReference<>(null);
        }
    }

    /**
     * The lock plus the second null check mean that two threads passing the unlocked check in
     * sharedInstance still create only one manager.
     */
    private static synchronized void createInstance(){
        if(BannerAdManager.instance == null){
            ManagerInstantiateRecorder.startInitialization("BannerAdManager");
            BannerAdManager.instance = new BannerAdManager();
            instance.listenersRegistered = false;
            ManagerInstantiateRecorder.finishInitialization("BannerAdManager");
        }
    }

    public static BannerAdManager sharedInstance(){
        if(BannerAdManager.instance == null){
            BannerAdManager.createInstance();
        }
        return BannerAdManager.instance;
    }

    /**
     * Must run before any request, since it makes this object the receiver of banner callbacks and
     * turns on both the enabled and foreground flags.
     */
    public void initializeManagers(){
        AdsManager.getInstance().getSolriNoManager().bannerListener = this;
        bannerEnabled = true;
        inForeground = true;
    }

    @Override
    public void didFailToReceiveBannerAdWithError(SolriNoProvider provider, SolriNoProviderError error) {
        // When no request is outstanding, requestedProvider is null and any failure is accepted.
        if(requestedProvider != null && !requestedProvider.identifier().equals(provider.identifier())){
            return;
        }
        // Cancels every pending timeout once the failure is accepted.
        if (timeoutRunnable != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        SolriNoBannerProvider failedProvider = (SolriNoBannerProvider) provider;
        // Dropping the failed provider makes the next request take the next one in priority order;
        // for example, with [A, B, C] a failure from A leaves [B, C], and requestBanner then
        // fetches B.
        providers.remove((Object)failedProvider);
        // A failure from the provider currently on screen also clears the active banner state.
        if(bannerProvider != null && failedProvider != null && bannerProvider.identifier().equals(failedProvider.identifier())){
            hasActiveBanner = false;
            bannerProvider = null;
        }
        // All providers are used up: the list is reloaded now, but the request waits for the retry
        // delay of 30 * 1000 = 30000 ms; requestedProvider stays set until then.
        if (providers.isEmpty()) {
            refreshActiveProviders();
            retryPending = true;
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    BannerAdManager.this.onRetryTimeout();
                }
            };
            retryHandler.postDelayed(retryRunnable, retryDelaySeconds * 1000L);
        } else {
            // The next provider is requested only when the listener allows requests; otherwise the
            // chain stops and requestInFlight keeps its value.
            requestedProvider = null;
            BannerAdManagerListener bannerListener = listenerRef.get();
            if (bannerListener != null && bannerListener.isBannerRequestAvailable()) {
                requestBanner();
            }
        }
    }

    @Override
    public void didAttemptToPresentBannerAdWithInformation(SolriNoProvider provider, HashMap<String, String> info) {
    }

    @Override
    public void didDismissBannerAdWithInformation(SolriNoProvider provider, HashMap<String, String> info) {
    }

    @Override
    public void willDismissBannerAdWithInformation(SolriNoProvider provider, HashMap<String, String> info) {
    }

    @Override
    public void willPresetBannerAdWithInformation(SolriNoProvider provider, HashMap<String, String> info) {
    }

    @Override
    public void didReceiveBannerAdWithInformation(SolriNoProvider provider, HashMap<String, String> info) {
        // Any pending timeout is cancelled first, so a banner that arrives in time is not also
        // reported as failed.
        if (timeoutRunnable != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        requestedProvider = null;
        showProvider((SolriNoBannerProvider) provider);
        // The provider is taken off the working list after it is shown; the refresh round rebuilds
        // the list before its own request.
        providers.remove((Object)provider);
    }

    @Override
    protected void onConfigUpdated() {
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Only the foreground flag changes here; requestBanner reads it and sends no request while
        // it is false.
        if(event.getId() == R.string.event_app_entered_background){
            inForeground = false;
        }else if(event.getId() == R.string.event_app_entered_foreground){
            inForeground = true;
        }
    }

    public void refreshActiveProviders(){
        // Replaces the working list outright, so providers removed after earlier failures come
        // back.
        providers = AdsManager.getInstance().getSolriNoManager().getActiveProvidersOfType(KooAdType.KooAdTypeBanner);
        try {
            Collections.sort(providers, new PriorityComparator());
        } catch (NullPointerException e) {
            CrashlyticsHelper.logException(e);
        }

    }

    /**
     * Removes the ad and forgets its provider; hasActiveBanner is not changed here.
     */
    public void removeBannerAd(){
        BannerAdManager bannerAdManager = BannerAdManager.sharedInstance();
        if(bannerAdManager.bannerProvider != null){
            bannerAdManager.bannerProvider.removeAd();
            bannerAdManager.bannerProvider = null;
        }
    }

    /**
     * Detaches the view but keeps the provider, so a later showBannerAd with a new activity can
     * present the same banner again.
     */
    public static void removeBannerAdFromParent(){
        BannerAdManager instance = BannerAdManager.sharedInstance();
        if(instance.bannerProvider != null){
            instance.bannerProvider.removeFromParent();
        }
    }

    public static boolean shouldShowBannerAd(){
        return BannerAdManager.sharedInstance().bannerEnabled;
    }

    /**
     * Only acts when the destroyed activity is the one the banner was shown in; the provider is
     * kept for reuse.
     */
    public void onDestroyActivity(Activity activity){
        if (this.activity == activity) {
            if (bannerProvider != null){
                bannerProvider.removeFromParent();
            }
        }
    }

    /**
     * Reads the static instance directly, so the singleton must already exist, for example through
     * initializeManagers, before this is called.
     */
    public static void showBannerAd(Activity activity, BannerAdsHolderFragment holderFragment){
        if (BannerAdManager.instance.bannerEnabled == false) {
            return;
        }
        BannerAdManager bannerAdManager = BannerAdManager.sharedInstance();
        bannerAdManager.holderFragment = holderFragment;
        bannerAdManager.inForeground = true;
        // When no request is in flight, setActivityAndRequest stores the activity first, so the
        // re-present branch below is reached only when a request was already in flight and the
        // activity differs.
        if (!bannerAdManager.requestInFlight) {
            setActivityAndRequest(activity);
        }
        if (bannerAdManager.activity != activity) {
            bannerAdManager.activity = activity;
            if (bannerAdManager.bannerProvider != null) {
                // The existing banner is moved into the new activity with resetOnFailure false,
                // without fetching a new one.
                bannerAdManager.hasActiveBanner = true;
                bannerAdManager.presentBannerAd(bannerAdManager.bannerProvider, false);
            }
        }
    }

    /**
     * The guard flag registers the two app-state listeners only once, however many times this is
     * called.
     */
    public void setupMultitaskListeners(){
        if(!listenersRegistered){
            EagerEventDispatcher.addListener(R.string.event_app_entered_foreground, BannerAdManager.sharedInstance());
            EagerEventDispatcher.addListener(R.string.event_app_entered_background, BannerAdManager.sharedInstance());
            listenersRegistered = true;
        }
    }

    public void showPendingBannerAd(){
        if(!shouldShowBannerAd()){
            return;
        }
        // Goes through showProvider again, so the banner stays pending if the listener still
        // refuses to show it.
        if (pendingProvider != null) {
            showProvider(pendingProvider);
        }
    }

    public void resumeBannerRefresh(){
        if (!shouldShowBannerAd()) {
            return;
        }
        BannerAdManagerListener bannerListener = listenerRef.get();
        if (bannerListener != null && bannerListener.isBannerRequestAvailable()) {
            scheduleRefresh();
        }
    }

    public void stopBannerRefresh(){
        cancelRefresh();
    }

    /**
     * The provider's shouldShowIfAdNotNew decides whether the held ad can be shown; if it cannot,
     * state is reset and a new round starts from a reloaded provider list in the current activity.
     */
    private void presentBannerAd(SolriNoBannerProvider provider, boolean resetOnFailure){
        if(provider.shouldShowIfAdNotNew(resetOnFailure)) {
            SolriNoBannerProvider bannerProvider = provider;
            bannerProvider.setBannerAdsHolderFragment(holderFragment);
            bannerProvider.presentAd();
            hasActiveBanner = true;
            BannerAdManagerListener listener = listenerRef.get();
            if (listener != null) {
                // The event tells the listener whether this was a fresh banner (true) or one
                // re-shown after an activity change (false).
                listener.didPresentBannerAd(BannerAd.bannerAd(provider, resetOnFailure));
            }
        }else{
            bannerProvider = null;
            hasActiveBanner = false;
            requestInFlight = false;
            refreshActiveProviders();
            setActivityAndRequest(activity);
        }
    }

    // Shows the provider right away if the listener allows it, otherwise keeps it as pending.
    private void showProvider(SolriNoBannerProvider provider){
        BannerAdManagerListener bannerAdManagerListener = listenerRef.get();
        if (bannerAdManagerListener != null && bannerAdManagerListener.isBannerShowAvailable()) {
            // A different provider's ad is removed before the new one takes its place, so only one
            // banner is kept.
            if (bannerProvider != null && bannerProvider != provider) {
                bannerProvider.removeAd();
            }
            bannerProvider = provider;
            presentBannerAd(bannerProvider, true);
            pendingProvider = null;
            // The refresh timer is restarted from now, and only when requests are allowed, so a
            // new banner gets the full 30 seconds.
            cancelRefresh();
            if (bannerAdManagerListener.isBannerRequestAvailable()) {
                scheduleRefresh();
            }
            return;
        }
        pendingProvider = provider;
    }

    private static void setActivityAndRequest(Activity activity){
        BannerAdManager manager = BannerAdManager.sharedInstance();
        manager.activity = activity;
        manager.requestBanner();
    }

    public static boolean isBannerAdAvailable(){
        // Counts the manager's available banner providers, not the working list, so failures
        // already recorded here do not change the result.
        int bannerProvidersAvailable = AdsManager.getInstance().getSolriNoManager().getAvailableProviders(KooAdType.KooAdTypeBanner).size();
        return bannerProvidersAvailable > 0;
    }

    public static void setEnabled(boolean enabled){
        BannerAdManager.sharedInstance().bannerEnabled = enabled;
    }

    private void requestBanner(){
        // In the background, clearing requestInFlight lets the next showBannerAd start a new
        // request.
        if (!inForeground) {
            requestInFlight = false;
            return;
        }
        if (providers == null || providers.isEmpty()) {
            refreshActiveProviders();
        }
        // If the list is still empty after reloading, nothing is requested and requestInFlight is
        // left as it was.
        if (providers.isEmpty()) {
            return;
        }
        SolriNoBannerProvider provider = (SolriNoBannerProvider) providers.get(0);
        if (provider != null) {
            requestInFlight = true;
            requestedProvider = provider;
            provider.fetchBannerAd();
            // The runnable reads requestedProvider when it runs, not when it is posted, and after
            // 15 * 1000 = 15000 ms it routes the timeout through the normal failure path.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    BannerAdManager.this.failProvider(requestedProvider);
                }
            };
            timeoutHandler.postDelayed(timeoutRunnable, providerTimeoutSeconds * 1000L);
        }
    }

    private void scheduleRefresh(){
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                BannerAdManager.this.onRequestTimeout();
            }
        };
        // After refreshIntervalSeconds, 30 * 1000 = 30000 ms by default, onRequestTimeout begins
        // the next round.
        refreshHandler.postDelayed(refreshRunnable, refreshIntervalSeconds * 1000L);
    }

    private void cancelRefresh(){
        // Only the most recently posted refresh runnable is removed.
        if (refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    private void onRequestTimeout(){
        // Clears every queued refresh so that rounds do not stack.
        refreshHandler.removeCallbacksAndMessages(null);
        BannerAdManagerListener listener = listenerRef.get();
        if (listener != null && listener.isBannerRequestAvailable()) {
            refreshActiveProviders();
            requestBanner();
        } else {
            // Without permission to request, the manager goes idle, and a later showBannerAd can
            // start again.
            requestInFlight = false;
        }
    }

    private void onRetryTimeout(){
        // Does not reload providers, because the list was already reloaded when the retry was
        // scheduled.
        retryPending = false;
        requestBanner();
    }

    private void failProvider(SolriNoBannerProvider provider){
        // A timeout is reported as an internal provider error, so the waterfall moves on exactly
        // as if the SDK had reported a failure.
        didFailToReceiveBannerAdWithError(provider, SolriNoProviderError.SolriNoProviderErrorInternal);
    }
}
