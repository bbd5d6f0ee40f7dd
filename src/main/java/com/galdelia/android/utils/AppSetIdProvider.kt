/*
 * Reads the Google Play services App Set ID once, while the object is constructed, and exposes the
 * ID and a scope label as read-only properties. The constructor calls fetchAppSetId, which reaches
 * the client and its Task by reflection and attaches proxy success and failure listeners. It then
 * blocks the calling thread for up to two seconds on a latch. A delivered result goes to
 * parseAppSetInfo, which fills both properties. On timeout, failure or any exception they stay
 * null and only a debug log is written.
 */
package com.galdelia.android.utils

import android.content.Context
import android.util.Log

import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Provides access to Android App Set ID
 */
class AppSetIdProvider(context: Context?) {

    /**
     * Stays null unless parseAppSetInfo reads the ID.
     */
    var appSetId: String? = null
        private set

    var appSetIdScope: String? = null
        private set

    /**
     * With a null context nothing is fetched, so both properties stay null.
     */
    init {
        if (context != null) {
            try {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Initializing...")
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet class found, fetching ID...")
                fetchAppSetId(context)
                Log.d(
                    "GaldeliaSDK",
                    "AppSetIdProvider: Completed. ID=$appSetId, Scope=$appSetIdScope"
                )
            } catch (e: ClassNotFoundException) {
                // AppSet SDK not available
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet library not available (ClassNotFoundException)")
            } catch (e: NoClassDefFoundError) {
                // NoClassDefFoundError is an Error, not an Exception, so without this catch a
                // missing library would escape the constructor.
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet classes not found at runtime (NoClassDefFoundError)")
            } catch (e: Exception) {
                Log.d("GaldeliaSDK", "AppSet ID not available: ${e.message}")
            }
        } else {
            Log.d("GaldeliaSDK", "AppSetIdProvider: Context is null, skipping initialization")
        }
    }

    private fun fetchAppSetId(context: Context) {
        try {
            val getClient = AppSet::class.java
                .getMethod("getClient", Context::class.java)
                .invoke(null, context)
            if (getClient == null) return

            val appSetIdInfo = getClient
                .javaClass.getMethod("getAppSetIdInfo").invoke(getClient)
            if (appSetIdInfo == null) return

            // A count of one lets whichever listener fires first release the wait below.
            val latch = CountDownLatch(1)
            // The listener writes this before calling countDown, so a successful await on this
            // thread sees the value.
            var result: Any? = null

            val successListener = Proxy.newProxyInstance(
                this.javaClass.classLoader,
                arrayOf<Class<*>>(
                    OnSuccessListener::class.java
                )
            ) { o: Any?, method: Method, args: Array<Any?>? ->
                if (method.name == "onSuccess") {
                    // The first argument is the AppSetIdInfo delivered by the task.
                    result = args?.get(0)
                    latch.countDown()
                }
                // The listener methods are void, so null serves as their return value.
                null
            }

            val failureListener = Proxy.newProxyInstance(
                this.javaClass.classLoader,
                arrayOf<Class<*>>(
                    OnFailureListener::class.java
                )
            ) { o: Any?, method: Method, args: Array<Any?>? ->
                if (method.name == "onFailure") {
                    // Counting down without setting result makes the wait end and fetchAppSetId
                    // return at its null check.
                    Log.d("GaldeliaSDK", "AppSet ID fetch failed: ${if (args != null) args[0] else null}")
                    latch.countDown()
                }
                null
            }

            // addOnSuccessListener returns the Task, so the failure listener is attached to the
            // same task.
            val task = appSetIdInfo
                .javaClass.getMethod("addOnSuccessListener", OnSuccessListener::class.java)
                .invoke(appSetIdInfo, successListener)
            task.javaClass.getMethod("addOnFailureListener", OnFailureListener::class.java)
                .invoke(task, failureListener)

            // Returns false when two seconds pass before either listener counts down.
            val completed = latch.await(2, TimeUnit.SECONDS)

            if (!completed) {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Timeout waiting for AppSet ID callback (2 seconds)")
                return
            }

            if (result == null) {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed but result is null")
                return
            }

            Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed successfully")
            // result is a captured var, so Kotlin cannot smart-cast it, even though the check
            // above excludes null.
            parseAppSetInfo(result!!)
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error fetching AppSet ID: ${e.javaClass.simpleName} - ${e.message}")
        }

    }

    private fun parseAppSetInfo(info: Any) {
        try {
            val clazz = info.javaClass
            val getIdMethod = clazz.getMethod("getId")
            val getScopeMethod = clazz.getMethod("getScope")

            // The ID is stored before the scope is read, so a failure while reading the scope
            // leaves the ID set and the scope null.
            appSetId = getIdMethod.invoke(info) as String?
            val scopeInt = getScopeMethod.invoke(info) as Int

            val SCOPE_APP = AppSetIdInfo::class.java
                .getField("SCOPE_APP").getInt(null)

            // Every value other than SCOPE_APP maps to "developer".
            appSetIdScope = if (scopeInt == SCOPE_APP) "app" else "developer"

            Log.d("GaldeliaSDK", "AppSet ID retrieved successfully")
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error parsing AppSet ID: ${e.message}")
        }
    }
}
