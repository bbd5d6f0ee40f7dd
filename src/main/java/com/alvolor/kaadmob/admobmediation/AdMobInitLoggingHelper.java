package com.alvolor.kaadmob.admobmediation;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

/**
 * Condenses per-adapter initialization status into strings for a single LTV ad-init log event.
 */
public class AdMobInitLoggingHelper {
    /**
     * Immutable snapshot. The no-arg form means nothing is known: no ready adapter, not all ready,
     * count 0 and empty strings.
     */
    private static class AdapterInitResult {
        final boolean hasReadyAdapter;       // At least one adapter initialized successfully
        final boolean allAdaptersReady;      // All adapters reported READY
        final int readyAdapterCount;         // Total number of adapters ready
        final String latencies;              // Semi-colon separated latency values for all adapters
        final String notReadyNetworks;       // Semi-colon separated names of networks not yet ready
        final String notReadyStates;         // Semi-colon separated init states of not-ready adapters
        final String notReadyDescriptions;   // Semi-colon separated descriptions of not-ready adapters

        AdapterInitResult() {
            this.hasReadyAdapter = false;
            this.allAdaptersReady = false;
            this.readyAdapterCount = 0;
            this.latencies = "";
            this.notReadyNetworks = "";
            this.notReadyStates = "";
            this.notReadyDescriptions = "";
        }

        AdapterInitResult(
                boolean hasReadyAdapter,
                boolean allAdaptersReady,
                int readyAdapterCount,
                String latencies,
                String notReadyNetworks,
                String notReadyStates,
                String notReadyDescriptions
        ) {
            this.hasReadyAdapter = hasReadyAdapter;
            this.allAdaptersReady = allAdaptersReady;
            this.readyAdapterCount = readyAdapterCount;
            this.latencies = latencies;
            this.notReadyNetworks = notReadyNetworks;
            this.notReadyStates = notReadyStates;
            this.notReadyDescriptions = notReadyDescriptions;
        }
    }
    /**
     * Example: an admob adapter READY at 120 ms and a unity adapter not ready at 0 ms give
     * latencies "Google AdMob.120;Unity Ads.0", notReadyNetworks "Unity Ads" and a count of 1.
     * Entries follow the map's iteration order.
     */
    private static AdapterInitResult buildInitResult(@Nullable InitializationStatus status) {

        StringBuilder latencies = new StringBuilder();
        StringBuilder notReadyNetworks = new StringBuilder();
        StringBuilder notReadyStates = new StringBuilder();
        StringBuilder notReadyDescriptions = new StringBuilder();

        // Return empty result if status or adapter map is invalid
        if (status == null || status.getAdapterStatusMap().isEmpty())
            return new AdapterInitResult();

        // Aggregated state across all adapters
        boolean hasReadyAdapter = false;   // Became true if any adapter is ready
        boolean allAdaptersReady = true;   // Starts true, becomes false if any adapter not ready
        int readyAdapterCount = 0;         // Number of adapters in READY state

        try {
            // Iterate through all registered adapters and capture their initialization details
            for (String adapterClassName : status.getAdapterStatusMap().keySet()) {

                AdapterStatus adapterStatus = status.getAdapterStatusMap().get(adapterClassName);
                // Null entries are skipped completely and do not clear allAdaptersReady.
                if (adapterStatus == null) continue;

                boolean isReady = adapterStatus.getInitializationState() == AdapterStatus.State.READY;
                String networkName = AdMobJsonHelper.getNetworkFromAdapter(adapterClassName);

                // Append latency information for every adapter
                if (latencies.length() > 0) latencies.append(";");
                latencies.append(networkName).append(".").append(adapterStatus.getLatency());

                if (isReady) {
                    // Adapter initialized successfully
                    readyAdapterCount++;
                    hasReadyAdapter = true;
                } else {
                    // Adapter has not yet initialized
                    allAdaptersReady = false;

                    // Maintain semicolon separation for parallel lists (names, states, descriptions)
                    if (notReadyNetworks.length() > 0) {
                        notReadyNetworks.append(";");
                        notReadyStates.append(";");
                        notReadyDescriptions.append(";");
                    }

                    notReadyNetworks.append(networkName);
                    notReadyStates.append(adapterStatus.getInitializationState());
                    notReadyDescriptions.append(adapterStatus.getDescription());
                }
            }
        } catch (Exception e) {
            // Any exception discards the partial data. The empty result then has hasReadyAdapter
            // false, which is logged as a failure.
            return new AdapterInitResult();
        }

        // Construct and return the final aggregated result object
        return new AdapterInitResult(
                hasReadyAdapter,
                allAdaptersReady,
                readyAdapterCount,
                latencies.toString(),
                notReadyNetworks.toString(),
                notReadyStates.toString(),
                notReadyDescriptions.toString()
        );
    }

    /**
     * Nothing is logged for a null status. An empty adapter map is still logged, and as a failure.
     */
    public static void logLTVAdMediation(@Nullable InitializationStatus status,
                                         boolean retried,
                                         float startUpTimeSeconds,
                                         AdMobManagerListener adMobManagerListener) {
        // If no status, cannot log anything
        if (status == null) {
            return;
        }

        AdapterInitResult result = buildInitResult(status);

        // Determine initialization status and failure reason
        String reason = "None"; // Default reason when nothing failed
        int status_code = 0;    // 0 = success

        // Initialization counts as failed if no adapter is ready
        if (!result.hasReadyAdapter) {
            reason = "SDK Initialization Failed";
            status_code = 1; // 1 = failed
        }

        // Log the initialization result
        adMobManagerListener.logLtvAdInit(
                "Google",      // Network name
                result.hasReadyAdapter, // Has ready adapter
                result.allAdaptersReady, // All adapters ready
                reason,
                status_code,
                retried,
                startUpTimeSeconds,
                result.readyAdapterCount,
                result.notReadyNetworks,
                result.notReadyStates,
                result.notReadyDescriptions,
                result.latencies
        );
    }
}
