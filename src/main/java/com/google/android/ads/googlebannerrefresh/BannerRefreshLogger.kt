package com.google.android.ads.googlebannerrefresh

import android.util.Log

/**
 * Logging utility for BannerRefresh.
 */
internal object BannerRefreshLogger {

    /**
     * Represents the different events that can be logged by the BannerRefreshLogger.
     */
    enum class Event {
        AdVisible,
        LoadAd,
        LoadAdFailure,
        LoadAdSuccess,
        RotateFailure,
        RotateSuccess,
        Start
    }

    /**
     * Logs a message associated with a specific event, including an ID
     * for differentiating logs from multiple BannerRefresh instances.
     *
     * @param event The [BannerRefreshLogger.Event] that triggered this log message.
     * @param message The message to log.
     * @param id An ID to differentiate logs from different BannerRefresh instances.
     */
    fun log(event: BannerRefreshLogger.Event, message: String, id: Int) {
        // The flag is read on every call, so changing it affects all instances immediately.
        if (BannerRefreshView.isDebugLoggingEnabled) {
            Log.d(Constants.TAG, "[ID: $id] [${event.name}] $message")
        }
    }
}
