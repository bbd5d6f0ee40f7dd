/*
 * Holds the single live UserProfileData, loaded from the datasource at construction and written
 * back as JSON after each change. Activity lifecycle callbacks drive sessions by counting started
 * activities. The first start resumes or opens a session, and the last stop pauses it. Every
 * profile mutation and save runs on one single-thread executor, so they happen in submission order
 * and never overlap. getInstance builds the manager once, registers the callbacks and queues an
 * initial session start.
 */
package com.galdelia.android.userprofile

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.galdelia.android.config.GaldeliaConsts
import com.galdelia.android.store.GaldeliaDatasource
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class UserProfileManager private constructor(
    context: Context,
    private val datasource: GaldeliaDatasource,
) : Application.ActivityLifecycleCallbacks {

    /**
     * If the context's application context is not an Application, this holds null and lifecycle
     * callbacks are never registered.
     */
    private val applicationRef: WeakReference<Application?> =
        WeakReference(context.applicationContext as? Application)

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Number of activities that have started but not yet stopped, across the whole app.
     */
    private val activeActivityCount = AtomicInteger(0)

    /**
     * Replaced only by resetProfile on the executor; volatile so that reads on other threads see
     * the new instance.
     */
    @Volatile
    var profileData: UserProfileData = loadProfileData()
        private set

    /**
     * Built on the caller's thread; UserProfileData locks itself while building the map.
     */
    val profileDictionary: Map<String, Any>
        get() = profileData.toDictionary()

    val scalarProfileMap: Map<String, String>
        get() = profileData.toScalarMap()

    private fun loadProfileData(): UserProfileData {
        val json = datasource.getUserProfileData()
        return UserProfileData.fromJson(json)
    }

    private fun saveProfileData() {
        datasource.setUserProfileData(profileData.toJson())
    }

    /**
     * Queued behind any earlier events, so the session closes after them and the result is
     * persisted.
     */
    fun endSession() {
        executor.execute {
            profileData.endSession()
            saveProfileData()
        }
    }

    fun resetProfile() {
        executor.execute {
            // The fresh profile opens a session at once, so tracking continues without waiting for
            // the next activity start.
            profileData = UserProfileData()
            profileData.resumeOrStartSession(sessionTimeoutMs)
            saveProfileData()
        }
    }

    fun recordIAPTransaction(productId: String?, currencyCode: String?, revenue: Double) {
        executor.execute {
            profileData.recordIAPTransaction(productId, currencyCode, revenue)
            saveProfileData()
        }
    }

    fun recordILRDRevenue(network: String?, revenueUSD: Double) {
        executor.execute {
            profileData.recordILRDRevenue(network, revenueUSD)
            saveProfileData()
        }
    }

    // ==================== Activity Lifecycle ====================

    private fun registerLifecycleCallbacks() {
        try {
            applicationRef.get()?.registerActivityLifecycleCallbacks(this)
        } catch (_: Exception) {
            // Activity lifecycle registration failed; session tracking unavailable
        }
    }

    fun destroy() {
        try {
            applicationRef.get()?.unregisterActivityLifecycleCallbacks(this)
        } catch (_: Exception) {
            // Activity lifecycle un-registration failed
        }
        // Queued tasks still run, but later calls to the public methods would be rejected by the
        // shut-down executor.
        executor.shutdown()
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the 0 to 1 transition counts; moving from one activity to another starts the new
        // one before stopping the old, so the count goes 1, 2, 1 with no pause or resume.
        if (activeActivityCount.incrementAndGet() == 1) {
            executor.execute {
                profileData.resumeOrStartSession(sessionTimeoutMs)
                saveProfileData()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard stops the count from going below zero when a stop arrives without a matching
        // start, such as for an activity started before registration.
        if (activeActivityCount.get() > 0 && activeActivityCount.decrementAndGet() == 0) {
            executor.execute {
                profileData.pauseSession()
                saveProfileData()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        @JvmStatic
        var sessionTimeoutMs: Long = GaldeliaConsts.SESSION_TIMEOUT_MS

        @Volatile
        private var instance: UserProfileManager? = null

        @JvmStatic
        fun getInstance(context: Context, datasource: GaldeliaDatasource): UserProfileManager {
            // Double-checked locking; later calls ignore their arguments and return the existing
            // instance.
            return instance ?: synchronized(this) {
                instance ?: UserProfileManager(context, datasource).also {
                    it.registerLifecycleCallbacks()
                    it.executor.execute {
                        it.profileData.resumeOrStartSession(sessionTimeoutMs)
                        it.saveProfileData()
                    }
                    // Published only after the callbacks are registered and the initial session
                    // start is queued.
                    instance = it
                }
            }
        }

        @JvmStatic
        internal fun clearInstance() {
            // The next getInstance builds a new manager, which reloads the profile from the
            // datasource.
            instance?.destroy()
            instance = null
        }
    }
}
