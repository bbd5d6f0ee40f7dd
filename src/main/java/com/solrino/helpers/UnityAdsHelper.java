/*
 * Funnels Unity Ads events to any number of subscribers. The single instance registers itself as
 * the SDK listener and initializes the SDK once. Each ad callback is then logged and forwarded to
 * every listener added through addUnityAdsListener. A listener added after initialize receives
 * only the events that arrive after it was added.
 */
package com.solrino.helpers;

import android.content.Context;

import com.alvolor.sharedlibs.utils.Log;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.concurrent.CopyOnWriteArraySet;

public class UnityAdsHelper implements IUnityAdsListener, IUnityAdsInitializationListener {

    /**
     * Set before the SDK call, so a second initialize returns early even if the first
     * initialization later fails.
     */
    private boolean initialized = false;
    /**
     * A listener that is equal to one already added is stored once. Iteration tolerates adds made
     * during a callback.
     */
    private CopyOnWriteArraySet<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();
    public static final UnityAdsHelper instance = new UnityAdsHelper();

    private UnityAdsHelper() { }

    public void addUnityAdsListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public void initialize(Context context, String gameId, boolean testMode) {
        // Returning before the flag is set means a null context does not use up the one allowed
        // initialization.
        if (context == null) {
            return;
        }
        Log.e("QWE", "WTF " + context);
        if (initialized) {
            return;
        }
        initialized = true;

        // Registering this helper as the SDK event listener is what drives the forwarding methods
        // below.
        UnityAds.addListener(this);
        UnityAds.initialize(context, gameId, testMode, this);
    }

    @Override
    public void onInitializationComplete() {

    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Log.e("Unity", "onUnityAdsError : " + unityAdsError.toString() + " " + s);
        for(IUnityAdsListener listener : listeners) {
            listener.onUnityAdsError(unityAdsError, s);
        }
    }

    @Override
    public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
        Log.e("Unity", "onUnityAdsFinish : " + placementId + " " + finishState.toString());
        for(IUnityAdsListener listener : listeners) {
            listener.onUnityAdsFinish(placementId, finishState);
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        Log.e("Unity", "onUnityAdsReady : " + placementId);
        for(IUnityAdsListener listener : listeners) {
            listener.onUnityAdsReady(placementId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Log.e("Unity", "onUnityAdsStart : " + placementId);
        for(IUnityAdsListener listener : listeners) {
            listener.onUnityAdsStart(placementId);
        }
    }
}
