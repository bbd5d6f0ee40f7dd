/*
 * Backs the AdMobBannerView interface with a plain AdView that has no refresh configuration,
 * forwarding each call and logging most of them through KaAdMobDebugger. Callers use the same
 * order as with the refresh variant: they set the ad unit id, size and listeners, call load(), and
 * attach getBannerView to a layout. onHide, onShow and destroyView map to pause, resume and
 * pause-then-destroy. The AdView is the only state.
 */
package com.alvolor.kaadmob.admobmediation.bannerviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.alvolor.androidsharedlibs.solrino.DebugLogType;
import com.alvolor.kaadmob.admobmediation.KaAdMobDebugger;

public class AdMobBannerStandardView implements AdMobBannerView {

    /**
     * Created in the constructor and never replaced, so every delegated call acts on this one
     * AdView.
     */
    private AdView adView;

    private final String tag = "AdMobBannerStandardView";

    public AdMobBannerStandardView(Activity activity) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "AdMobbannerAdView created");
        adView = new AdView(activity);
    }

    @Override
    public void destroyView() {
        adView.pause();
        // Pausing before destroying stops the AdView's work before its resources are released.
        adView.destroy();
    }

    @Override
    public String getAdUnitId() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "getAdUnitId()-" + adView.getAdUnitId());

        // The getter is called once for the log and again for the return value, and both calls
        // read the same AdView field.
        return adView.getAdUnitId();
    }

    @Override
    public ViewGroup getBannerView() {
        return adView;
    }

    @Override
    public int getHashCode() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "getHashCode()-" + adView.hashCode());

        // The hash is taken from the AdView, not this wrapper, so callers can match it against the
        // view they attached.
        return adView.hashCode();
    }

    @Override
    public ViewParent getParent() {
        return adView.getParent();
    }

    @Override
    public ResponseInfo getResponseInfo() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "getResponseInfo()-" + adView.getResponseInfo());

        return adView.getResponseInfo();
    }

    @Override
    public boolean isLoading() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "isLoading()-" + adView.isLoading());

        return adView.isLoading();
    }

    @Override
    public boolean isVisible() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "isVisible()-" + adView.isLoading());

        return adView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void load() {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "load()");

        // A new request with no extra targeting is built on every call, so repeated load() calls
        // each start a separate ad request.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onHide() {
        // Pausing while hidden holds the AdView's activity until onShow resumes it.
        adView.pause();
    }

    @Override
    public void onShow() {
        adView.resume();
    }

    @Override
    public void setAdListener(AdListener listener) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setAdListener()-" + listener);

        adView.setAdListener(listener);
    }

    @Override
    public void setAdSize(AdSize adSize) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setAdSize()-" + adSize);

        adView.setAdSize(adSize);
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setAdUnitId()-" + adUnitId);

        adView.setAdUnitId(adUnitId);
    }

    @Override
    public void setConfiguration(BannerRefreshConfiguration configuration) {
        // The configuration is only logged and dropped, so callers can pass one regardless of
        // which implementation they hold; unlike the refresh variant, a null configuration here
        // causes no lookup.
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setConfiguration()-IGNORED");

        //No configuration when using the standard banner
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        adView.setLayoutParams(params);
    }

    @Override
    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setOnPaidEventListener()-" + onPaidEventListener);
        adView.setOnPaidEventListener(onPaidEventListener);
    }

    @Override
    public void setVisibility(boolean visibility) {
        KaAdMobDebugger.debugLog(DebugLogType.INFO, tag, "setVisibility()-" + visibility);

        // False hides the view as the provider's hideBanner does (GONE).
        if(visibility) {
            // For example, true gives VISIBLE and isVisible() returns true, while false gives
            // GONE, so the banner also stops taking layout space.
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
