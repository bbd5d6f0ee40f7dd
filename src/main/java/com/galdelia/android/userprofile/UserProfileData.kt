/*
 * Keeps a per-user usage profile: session counts and durations, in-app purchase counts with
 * revenue per currency, ad revenue per network, and purchased product IDs. Sessions move through
 * resumeOrStartSession, pauseSession and endSession. A background pause shorter than the timeout
 * is folded into currentSessionPausedTime. A longer pause closes the old session at its pause time
 * and starts a new one. The mutating methods and computed properties lock on the instance, so the
 * counters and maps change together. State is persisted as JSON through Gson under the
 * SerializedName keys, and exported as a nested map or a flat string map.
 */
package com.galdelia.android.userprofile

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class UserProfileData {

    @SerializedName("session_count")
    @Volatile
    var sessionCount: Int = 0
        private set

    @SerializedName("total_session_time")
    @Volatile
    var totalSessionTime: Long = 0
        private set

    @SerializedName("last_session_length")
    @Volatile
    var lastSessionLength: Long = 0
        private set

    /**
     * Null means no session is open; non-null means a session is open, possibly paused.
     */
    @SerializedName("current_session_start_time")
    @Volatile
    private var currentSessionStartTime: Long? = null

    /**
     * Non-null marks the current session as paused since this wall-clock time in millis.
     */
    @SerializedName("last_background_time")
    @Volatile
    private var lastBackgroundTime: Long? = null

    /**
     * Total background time from short pauses that were resumed within the timeout; it is
     * subtracted from the session duration.
     */
    @SerializedName("current_session_paused_time")
    @Volatile
    private var currentSessionPausedTime: Long = 0

    @SerializedName("iap_transaction_count")
    @Volatile
    var iapTransactionCount: Int = 0
        private set

    @SerializedName("total_ilrd_revenue_usd")
    @Volatile
    var totalILRDRevenueUSD: Double = 0.0
        private set

    @SerializedName("first_session_date")
    @Volatile
    var firstSessionDate: Long? = null
        private set

    @SerializedName("last_session_date")
    @Volatile
    var lastSessionDate: Long? = null
        private set

    /**
     * Keyed by upper-cased currency code, each value being the summed revenue for that code.
     */
    @SerializedName("iap_revenue_by_currency")
    private val iapRevenueTotals: MutableMap<String, Double> = mutableMapOf()

    @SerializedName("ilrd_revenue_by_network")
    private val ilrdRevenueTotals: MutableMap<String, Double> = mutableMapOf()

    /**
     * A set, so buying the same product again stores its ID only once.
     */
    @SerializedName("purchased_product_ids")
    private val purchasedProductIdSet: MutableSet<String> = mutableSetOf()

    val currentSessionDuration: Long
        get() = synchronized(this) {
            val start = currentSessionStartTime ?: return 0L
            // While paused, the duration stops at the pause time; e.g. start 1000, paused time
            // 200, background at 5000 gives 3800 whatever the current time is.
            val nowOrPause = lastBackgroundTime ?: System.currentTimeMillis()
            val active = nowOrPause - start - currentSessionPausedTime
            // Clamps to zero if the clock moved backwards.
            maxOf(0L, active)
        }

    val totalSessionTimeIncludingCurrent: Long
        get() = synchronized(this) { totalSessionTime + currentSessionDuration }

    val averageSessionLength: Long
        get() = synchronized(this) {
            // The numerator includes the open session, and so does sessionCount, which is bumped
            // at start; e.g. 600000 closed plus 300000 current over 3 sessions gives 300000.
            if (sessionCount == 0) 0L else totalSessionTimeIncludingCurrent / sessionCount
        }

    /**
     * Returns a copy, so callers never see later updates or touch the internal map.
     */
    val iapRevenueByCurrency: Map<String, Double>
        get() = synchronized(this) { iapRevenueTotals.toMap() }

    val ilrdRevenueByNetwork: Map<String, Double>
        get() = synchronized(this) { ilrdRevenueTotals.toMap() }

    /**
     * Sorted so the order is stable across calls and serializations.
     */
    val purchasedProductIDs: List<String>
        get() = synchronized(this) { purchasedProductIdSet.sorted() }

    // ==================== Session Tracking ====================

    fun resumeOrStartSession(timeoutMs: Long) {
        synchronized(this) {
            val now = System.currentTimeMillis()

            val background = lastBackgroundTime
            // With a 30000 ms timeout and a pause at 10000, a resume at 25000 (15000 away)
            // continues the session, while a resume at 50000 (40000 away) closes it and starts a
            // new one.
            if (background != null) {
                val timeInBackground = now - background
                if (timeInBackground < timeoutMs) {
                    currentSessionPausedTime += timeInBackground
                    lastBackgroundTime = null
                    return
                }
                // The old session ends at its pause time, so time spent in the background past the
                // timeout is never counted; control then falls through to open a new session.
                closePausedSession()
            } else if (currentSessionStartTime != null) {
                // Already open and not paused: keep the running session.
                return
            }

            currentSessionStartTime = now
            // Counted at start rather than at end, which is why averageSessionLength includes the
            // open session.
            sessionCount += 1
            lastBackgroundTime = null
            currentSessionPausedTime = 0L

            // Set only once, on the very first session.
            if (firstSessionDate == null) {
                firstSessionDate = now
            }
        }
    }

    fun pauseSession() {
        synchronized(this) {
            lastBackgroundTime = System.currentTimeMillis()
        }
    }

    /**
     * Returns null when no session was open and Unit otherwise, so callers can tell whether
     * anything was closed.
     */
    fun endSession(): Unit? {
        synchronized(this) {
            if (currentSessionStartTime == null) return null
            // A paused session's length stops at its pause time, but lastSessionDate below is the
            // time of this call.
            val duration = currentSessionDuration
            totalSessionTime += duration
            lastSessionLength = duration
            lastSessionDate = System.currentTimeMillis()
            currentSessionStartTime = null
            lastBackgroundTime = null
            currentSessionPausedTime = 0L
            return Unit
        }
    }

    // Closes a session that stayed in the background longer than the timeout, ending it at the pause time
    private fun closePausedSession() {
        synchronized(this) {
            // Does nothing unless a session is both open and paused; the lock is reentrant, so
            // calling it from resumeOrStartSession is fine.
            val start = currentSessionStartTime ?: return
            val pausedAt = lastBackgroundTime ?: return
            val duration = maxOf(0L, pausedAt - start - currentSessionPausedTime)
            totalSessionTime += duration
            lastSessionLength = duration
            lastSessionDate = pausedAt
            currentSessionStartTime = null
            lastBackgroundTime = null
            currentSessionPausedTime = 0L
        }
    }

    // ==================== IAP Tracking ====================

    fun recordIAPTransaction(productId: String?, currencyCode: String?, revenue: Double): Boolean? {
        // The transaction is counted even when the currency or product ID is missing; revenue is
        // only totalled when a currency is present.
        synchronized(this) {
            iapTransactionCount += 1
            currencyCode
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    // Upper-casing with Locale.US makes "usd" and "USD" share one key regardless
                    // of the device locale.
                    val key = it.uppercase(Locale.US)
                    iapRevenueTotals[key] = iapRevenueTotals.getOrDefault(key, 0.0) + revenue
                }
            // Returns null for a missing or empty product ID, true for a new ID, and false if the
            // ID was already recorded.
            return productId
                ?.takeIf { it.isNotEmpty() }
                ?.let { purchasedProductIdSet.add(it) }
        }
    }

    // ==================== ILRD Tracking ====================

    fun recordILRDRevenue(network: String?, revenueUSD: Double): Unit? {
        synchronized(this) {
            totalILRDRevenueUSD += revenueUSD
            // Returns null when the network is missing or empty and Unit when it was recorded;
            // network names are kept as given, with no case folding.
            return network
                ?.takeIf { it.isNotEmpty() }
                ?.let { ilrdRevenueTotals[it] = ilrdRevenueTotals.getOrDefault(it, 0.0) + revenueUSD }
        }
    }

    // ==================== Serialization ====================

    fun toDictionary(): MutableMap<String, Any> {
        synchronized(this) {
            // Insertion-ordered. Here total_session_time leaves out the open session, while
            // average_session_length includes it.
            val dict = linkedMapOf<String, Any>(
                "session_count" to sessionCount,
                "total_session_time" to totalSessionTime,
                "average_session_length" to averageSessionLength,
                "last_session_length" to lastSessionLength,
                "iap_transaction_count" to iapTransactionCount,
                "total_ilrd_revenue_usd" to totalILRDRevenueUSD
            )
            firstSessionDate?.let { dict["first_session_date"] = formatTimestamp(it) }
            lastSessionDate?.let { dict["last_session_date"] = formatTimestamp(it) }
            if (currentSessionStartTime != null) {
                dict["current_session_length"] = currentSessionDuration
            }
            if (iapRevenueTotals.isNotEmpty()) {
                dict["iap_revenue_by_currency"] = iapRevenueTotals.toMap()
            }
            if (ilrdRevenueTotals.isNotEmpty()) {
                dict["ilrd_revenue_by_network"] = ilrdRevenueTotals.toMap()
            }
            if (purchasedProductIdSet.isNotEmpty()) {
                dict["purchased_product_ids"] = purchasedProductIdSet.sorted()
            }
            return dict
        }
    }

    fun toScalarMap(): MutableMap<String, String> {
        synchronized(this) {
            // Unlike toDictionary, the total includes the open session, and the per-currency,
            // per-network and product-ID collections are left out so that every value is a string.
            val map = linkedMapOf<String, String>(
                "session_count" to sessionCount.toString(),
                "total_session_time" to totalSessionTimeIncludingCurrent.toString(),
                "average_session_length" to averageSessionLength.toString(),
                "last_session_length" to lastSessionLength.toString(),
                "iap_transaction_count" to iapTransactionCount.toString(),
                "total_ilrd_revenue_usd" to totalILRDRevenueUSD.toString()
            )
            firstSessionDate?.let { map["first_session_date"] = formatTimestamp(it) }
            lastSessionDate?.let { map["last_session_date"] = formatTimestamp(it) }
            if (currentSessionStartTime != null) {
                map["current_session_length"] = currentSessionDuration.toString()
            }
            return map
        }
    }

    fun toJson(): String {
        synchronized(this) {
            // Gson reads fields reflectively, so private timestamps and maps are written under
            // their SerializedName keys; the lock keeps the snapshot consistent.
            return Gson().toJson(this)
        }
    }

    private fun formatTimestamp(millis: Long): String {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; e.g.
        // 0 formats as "1970-01-01T00:00:00Z".
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return formatter.format(Date(millis))
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): UserProfileData {
            // Null, empty or unparsable JSON yields a fresh profile with every counter at zero.
            if (json.isNullOrEmpty()) return UserProfileData()
            return try {
                Gson().fromJson(json, UserProfileData::class.java)
            } catch (_: Exception) {
                UserProfileData()
            }
        }
    }
}
