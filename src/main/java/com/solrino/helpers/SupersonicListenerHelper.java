/*
 * Routes IronSource demand-only interstitial and rewarded video callbacks to a separate listener
 * per instance ID. Each register method makes the single shared instance the SDK's listener for
 * that ad kind and stores the caller's listener under the given ID. Each callback looks up the
 * listener for the instance ID it receives and forwards the same arguments. Callbacks for IDs with
 * no registered listener are dropped, registering again for an ID replaces the previous listener,
 * and no method removes one.
 */
package com.solrino.helpers;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.concurrent.ConcurrentHashMap;

public class SupersonicListenerHelper implements ISDemandOnlyRewardedVideoListener, ISDemandOnlyInterstitialListener {

    /**
     * Single shared instance that the SDK calls back for both ad kinds.
     */
    private static final SupersonicListenerHelper instance = new SupersonicListenerHelper();

    /**
     * The two listener maps are separate, so one ID can have both an interstitial and a rewarded
     * video listener.
     */
    private ConcurrentHashMap<String, ISDemandOnlyInterstitialListener> interstitialListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ISDemandOnlyRewardedVideoListener> rewardedVideoListeners = new ConcurrentHashMap<>();

    /**
     * The placementID key must equal the instance ID the SDK passes to callbacks, because every
     * lookup uses that ID. The instance is registered with the SDK again on every call.
     */
    public static void setInterstitialListener(String placementID, ISDemandOnlyInterstitialListener listener) {
        IronSource.setISDemandOnlyInterstitialListener(instance);
        instance.interstitialListeners.put(placementID, listener);
    }

    /**
     * Same as for interstitials: registers the shared instance with the SDK, then stores the
     * listener under its ID.
     */
    public static void setRewardedVideoListener(String placementID, ISDemandOnlyRewardedVideoListener listener) {
        IronSource.setISDemandOnlyRewardedVideoListener(instance);
        instance.rewardedVideoListeners.put(placementID, listener);
    }

    @Override
    public void onInterstitialAdClicked(String instanceID) {
        ISDemandOnlyInterstitialListener listener = interstitialListeners.get(instanceID);
        if (listener != null) {
            listener.onInterstitialAdClicked(instanceID);
        }
    }

    @Override
    public void onInterstitialAdClosed(String instanceID) {
        ISDemandOnlyInterstitialListener listener = interstitialListeners.get(instanceID);
        if (listener != null) {
            listener.onInterstitialAdClosed(instanceID);
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceID, IronSourceError error) {
        ISDemandOnlyInterstitialListener listener = interstitialListeners.get(instanceID);
        if (listener != null) {
            listener.onInterstitialAdLoadFailed(instanceID, error);
        }
    }

    @Override
    public void onInterstitialAdOpened(String instanceID) {
        ISDemandOnlyInterstitialListener listener = interstitialListeners.get(instanceID);
        if (listener != null) {
            listener.onInterstitialAdOpened(instanceID);
        }
    }

    @Override
    public void onInterstitialAdReady(String instanceID) {
        ISDemandOnlyInterstitialListener listener = interstitialListeners.get(instanceID);
        if (listener != null) {
            listener.onInterstitialAdReady(instanceID);
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceID, IronSourceError error) {
        ISDemandOnlyInterstitialListener listener = interstitialListeners.get(instanceID);
        if (listener != null) {
            listener.onInterstitialAdShowFailed(instanceID, error);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceID) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListeners.get(instanceID);
        if (listener != null) {
            listener.onRewardedVideoAdClicked(instanceID);
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceID) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListeners.get(instanceID);
        if (listener != null) {
            listener.onRewardedVideoAdClosed(instanceID);
        }
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String instanceID, IronSourceError error) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListeners.get(instanceID);
        if (listener != null) {
            listener.onRewardedVideoAdLoadFailed(instanceID, error);
        }
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceID) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListeners.get(instanceID);
        if (listener != null) {
            listener.onRewardedVideoAdLoadSuccess(instanceID);
        }
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceID) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListeners.get(instanceID);
        if (listener != null) {
            listener.onRewardedVideoAdOpened(instanceID);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceID) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListeners.get(instanceID);
        if (listener != null) {
            listener.onRewardedVideoAdRewarded(instanceID);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceID, IronSourceError error) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListeners.get(instanceID);
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(instanceID, error);
        }
    }
}
