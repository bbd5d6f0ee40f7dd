package com.alvolor.sharedlibs.kaAnalytics;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Use this class to log events to various analytics networks. A list of networks (KaAnalyticsNetwork) should be loaded in KaAnalytics with loadAllNetworksFromAnalyticsNetworksArray. Then logEvent
 * can be called with the network parameter telling the analytics class which analytics network should receive the event.
 * <p/>
 */
public class KaAnalytics implements KaAnalyticsNetworkDelegate {

    /**
     * Created lazily on first call; every caller shares the same instance and its loaded networks.
     */
    private static KaAnalytics sharedInstance = null;

    /**
     * Holds KaAnalyticsNetwork objects. It starts empty, so every logging and lifecycle call does
     * nothing until networks are loaded.
     */
    private ArrayList networks = new ArrayList();
    private boolean hasLoadedNetworks;

    public KaAnalyticsDelegate delegate;

    /**
     * Used to return a singleton instance of this class.
     *
     * @return A singleton instance of this class.
     */
    public static KaAnalytics getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KaAnalytics();
        }

        return sharedInstance;
    }

    /**
     * Gets called when an analytics network fails to send an event
     *
     * @param network The network that failed to send the event.
     */
    @Override
    public void analyticsNetworkDidFailToLog(KaAnalyticsNetwork network) {
        // The delegate is optional; without one, network success and failure reports are dropped.
        if (delegate != null) {
            delegate.analyticsLogDidFail(network);
        }
    }

    /**
     * Gets called when an analytics network logs an event
     *
     * @param network The network that logged the current event.
     */
    @Override
    public void analyticsNetworkDidLog(KaAnalyticsNetwork network) {
        if (delegate != null) {
            delegate.analyticsLogDidSucceed(network);
        }
    }

    /**
     * Forwards the event to every enabled network whose type bits are all contained in
     * networkType.
     */
    public void doSomethingWithEvent(KaEvent event, KaAnalyticsNetworkType networkType) {
        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;
            // This is a subset test: the network's bits must all be present in the requested mask.
            // For example, PHOENIX_AND_FIREBASE is 0xC0, and 0xC0 & 0x40 == 0x40, so Firebase
            // matches; 0xC0 & 0x10 == 0, so Galdelia does not.
            boolean shouldLogToNetwork = (networkType.VALUE & network.networkType.VALUE) == network.networkType.VALUE;

            if (network.isNetworkEnabled && shouldLogToNetwork) {
                network.doSomethingWithEvent(event);
            }
        }
    }

    /**
     * Returns the network registered with the networkType specified.
     * If the network was not registered, null is returned.
     * <p/>
     *
     * @param networkType The type of network we are looking for.
     * @return The registered network with the specified type, or null
     */
    public KaAnalyticsNetwork getRegisteredNetwork(KaAnalyticsNetworkType networkType) {
        if (networks == null) {
            return null;
        }

        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;

            // Enum identity comparison, so only an exact type matches; a mask such as
            // GALDELIA_AND_FIREBASE finds no network. The first match in load order is returned.
            if (network.networkType == networkType) {
                return network;
            }
        }

        return null;
    }

    /**
     * Called to load all networks to use with the KaAnalytics class.
     * <p/>
     *
     * @param networksToUse An ArrayList of all the networks we should use.
     */
    public void loadAllNetworksFromAnalyticsNetworksArray(ArrayList<KaAnalyticsNetwork> networksToUse) {
        // A null list leaves the previously loaded networks in place.
        if (networksToUse == null) {
            return;
        }

        // The list is copied, so later changes to the caller's list do not change the registered
        // set. Each call replaces any earlier set.
        networks = new ArrayList(networksToUse);

        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;

            // Every loaded network reports back to this instance, which forwards the report to
            // delegate.
            network.delegate = this;
        }

        hasLoadedNetworks = true;
    }

    /**
     * Used to log an event with the MetricsData of the event being logged.
     * This event will be sent to the Analytics Networks previously loaded
     * <p/>
     *
     * @param event The event to be logged.
     */
    public void logEvent(KaEvent event) {
        // Only networks with isNetworkEnabled receive the event; type is not considered here.
        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;

            if (network.isNetworkEnabled) {
                network.logEvent(event);
            }
        }
    }

    /**
     * Log an event with only a specific network. The network used will be determined by the networkType passed into this function.
     * This network should be loaded with loadAllNetworksFromAnalyticsNetworksArray.
     * <p/>
     *
     * @param event       The Event to be logged.
     * @param networkType The type of networks this event should be sent to.
     */
    public void logEventWithAllowedNetworks(KaEvent event, KaAnalyticsNetworkType networkType) {
        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;
            // Unlike the subset test in doSomethingWithEvent, any shared bit is enough. For
            // example, 0x50 & 0x40 != 0, so Firebase logs. For network types with a single bit,
            // the two tests give the same result.
            boolean shouldLogToNetwork = (networkType.VALUE & network.networkType.VALUE) != 0;

            if (network.isNetworkEnabled && shouldLogToNetwork) {
                network.logEvent(event);
            }
        }
    }

    /**
     * Used to log an ScreenDidAppear with the screenName of the event being logged.
     * This event will be sent to the Analytics Networks previously loaded
     * <p/>
     *
     * @param screenName The name of the screen that appeared.
     */
    public void logScreenDidAppear(String screenName) {
        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;

            if (network.isNetworkEnabled) {
                network.logScreenDidAppear(screenName);
            }
        }
    }

    /**
     * Log a screen appearance with only specific networks. The networks used will be determined by the networkType passed into this function.
     * These networks should be loaded with loadAllNetworksFromAnalyticsNetworksArray.
     * <p/>
     *
     * @param screenName  The name of the screen that appeared.
     * @param networkType The type of networks this screen appearance should be sent to.
     */
    public void logScreenDidAppearWithAllowedNetworks(String screenName, KaAnalyticsNetworkType networkType) {
        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;
            // Uses the same subset test as doSomethingWithEvent, not the any-bit test of
            // logEventWithAllowedNetworks.
            boolean shouldLogToNetwork = (networkType.VALUE & network.networkType.VALUE) == network.networkType.VALUE;

            if (network.isNetworkEnabled && shouldLogToNetwork) {
                network.logScreenDidAppear(screenName);
            }
        }
    }

    /**
     * Should be called on the Activity onCreated function. Used to create any required information for each specific analytics network.
     *
     * @param activity The activity the calls this function. Used to get the context.
     */
    public void onCreate(Activity activity) {
        // Disabled networks are skipped, so they get no setup from the activity.
        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;

            if (network.isNetworkEnabled) {
                network.onCreate(activity);
            }
        }
    }

    /**
     * Should be called on the Activity onDestroy function.
     *
     * @param activity The activity that calls this function. Used to get the context.
     */
    public void onDestroy(Activity activity) {
        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;
            if (network.isNetworkEnabled) {
                network.onDestroy(activity);
            }
        }
    }

    /**
     * Should be called on the Activity onResume function.
     *
     * @param activity The activity that calls this function. Used to get the context.
     */
    public void onResume(Activity activity) {
        for (Object networkObject : networks) {
            KaAnalyticsNetwork network = (KaAnalyticsNetwork) networkObject;

            if (network.isNetworkEnabled) {
                network.onResume(activity);
            }
        }
    }

}
