// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): only the members the app calls; no ad ever fills.
package com.google.android.gms.ads.preload;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ad preloaders' common part (not an SDK class): a started preload answers "no fill" through
 * its callback, later on the main looper, and the buffer stays empty.
 */
public final class Preloads {
    private final Set<String> started = Collections.synchronizedSet(new HashSet<>());

    public boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        if (preloadId == null || configuration == null) {
            return false;
        }
        started.add(preloadId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started.contains(preloadId) && callback != null) {
                callback.onAdFailedToPreload(preloadId, new AdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN));
            }
        });
        return true;
    }

    public boolean destroy(String preloadId) {
        return started.remove(preloadId);
    }
}
