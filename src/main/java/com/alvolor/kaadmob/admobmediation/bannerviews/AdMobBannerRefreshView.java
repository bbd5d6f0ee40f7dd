/*
 * Wraps a BannerRefreshView behind the AdMobBannerView interface, forwarding each call to it and
 * logging most of them through KaAdMobDebugger. A caller sets the ad unit id, size, refresh
 * configuration and listeners, then calls load(). The caller attaches the view returned by
 * getBannerView to its own layout. onHide and onShow pause and resume the view, and destroyView
 * pauses and then destroys it. The wrapped view is the only state.
 */
package com.alvolor.kaadmob.admobmediation.bannerviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration;
import com.google.android.ads.googlebannerrefresh.BannerRefreshView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.kaadmob.admobmediation.KaAdMobDebugger;

public class AdMobBannerRefreshView implements AdMobBannerView {

    /**
     * Created once in the constructor and never replaced, so every method, including getHashCode
     * and getParent, reports on this same view.
     */
    private BannerRefreshView refreshView;

    private final String tag = "AdMobBannerRefreshView";

    public AdMobBannerRefreshView(Activity activity) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "AdMobBannerRefreshView created");
        refreshView = new BannerRefreshView(activity);
    }

    @Override
    public void destroyView() {
        // The view is paused first so its ad work stops before destroy releases it; the wrapper
        // keeps the reference afterwards.
        refreshView.pause();
        refreshView.destroy();
    }

    @Override
    public String getAdUnitId() {
        return refreshView.getAdUnitId();
    }

    @Override
    public ViewGroup getBannerView() {
        // Returns the wrapped view itself rather than a copy, so adding it to a layout places the
        // live banner on screen.
        return refreshView;
    }

    @Override
    public int getHashCode() {
        // The hash comes from the wrapped view, not from this wrapper, so it identifies the
        // underlying banner.
        return refreshView.hashCode();
    }

    @Override
    public ViewParent getParent() {
        return refreshView.getParent();
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return refreshView.getResponseInfo();
    }

    @Override
    public boolean isLoading() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "isLoading()-" + refreshView.isLoading());
        return refreshView.isLoading();
    }

    @Override
    public boolean isVisible() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "isVisible()-" + refreshView.isLoading());

        return refreshView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void load() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "load()");

        // The refresh view takes an unbuilt AdRequest.Builder, unlike the standard banner, which
        // receives a built AdRequest.
        refreshView.load(new AdRequest.Builder());
    }

    @Override
    public void onHide() {
        // Pausing while hidden lets the refresh view hold its ad activity until onShow resumes it.
        refreshView.pause();
    }

    @Override
    public void onShow() {
        refreshView.resume();
    }

    @Override
    public void setAdListener(AdListener listener) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setAdListener()-" + listener);
        refreshView.setAdListener(listener);
    }

    @Override
    public void setAdSize(AdSize adSize) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setAdSize()-" + adSize);
        refreshView.setAdSize(adSize);
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setAdUnitId()-" + adUnitId);
        refreshView.setAdUnitId(adUnitId);
    }

    @Override
    public void setConfiguration(BannerRefreshConfiguration configuration) {
        // The log reads every configuration getter and calls size() on the source map, so both the
        // configuration and that map must be non-null; the values are logged before they reach the
        // view.
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setConfiguration()\n" +
            "  AdsBufferSize: " + configuration.getAdsBufferSize() + "\n" +
            "  DefaultRefreshRateInSeconds: " + configuration.getDefaultRefreshRateInSeconds() + "\n" +
            "  AdSourceMap Size: " + configuration.getAdSourceRefreshRatesInSeconds().size() +  "\n" +
            "  AdSourceMap Data: " + configuration.getAdSourceRefreshRatesInSeconds());
        refreshView.setConfiguration(configuration);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        refreshView.setLayoutParams(params);
    }

    @Override
    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setOnPaidEventListener()-" + onPaidEventListener);

        refreshView.setOnPaidEventListener(onPaidEventListener);
    }

    @Override
    public void setVisibility(boolean visibility) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setVisibility()-" + visibility);
        // False hides the view as the provider's hideBanner does (GONE).
        if(visibility) {
            // For example, setVisibility(true) gives VISIBLE and isVisible() then returns true,
            // while false gives GONE, which also frees the banner's layout space.
            refreshView.setVisibility(View.VISIBLE);
        } else {
            refreshView.setVisibility(View.GONE);
        }
    }
}
