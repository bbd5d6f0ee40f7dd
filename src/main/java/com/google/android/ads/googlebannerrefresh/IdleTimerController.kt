package com.google.android.ads.googlebannerrefresh

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.concurrent.Executor
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Manages and calculates the idle time of the application.
 *
 * This class tracks the elapsed time between a defined start and pause point, 
 * accumulating it across resume cycles. It provides a mechanism to track how 
 * long the app has been in an "idle" state based on lifecycle transitions.
 *
 * @param lifecycle The [Lifecycle] used to determine when to trigger start, 
 * pause, and resume. Defaults to Process Lifecycle.
 * @param timeSource The [TimeSource] used for high-precision measurements. 
 * Defaults to monotonic time, which is immune to system clock desync.
 * @param mainThreadExecutor The [Executor] used for managing the event 
 * observation on the main thread.
 */
class IdleTimerController(
    private val lifecycle: Lifecycle = ProcessLifecycleOwner.get().lifecycle,
    private val timeSource: TimeSource = TimeSource.Monotonic,
    private val mainThreadExecutor: Executor = Executor {
        /**
         * Work is posted to the main looper, so it runs later and never synchronously on the
         * calling thread.
         */
        Handler(Looper.getMainLooper()).post(it)
    }
) : DefaultLifecycleObserver {

    private val lock = Any()

    // start() moves STOPPED to RUNNING, and pause/resume toggle RUNNING and PAUSED. Only
    // resetAndStopTimer returns to STOPPED.
    private enum class State { STOPPED, RUNNING, PAUSED }

    private var state = State.STOPPED
    internal var startTimeMark: TimeMark? = null
    internal var accumulatedMillis: Long = 0

    init {
        // Lifecycle observers must be added on the main thread, so registration goes through the
        // executor. The controller may be built on any thread.
        mainThreadExecutor.execute { lifecycle.addObserver(this) }
    }

    
    /**
     * Unregisters the lifecycle observer and stops/resets all timing state.
     * Should be called when the controller is no longer required to prevent memory leaks.
     */
    fun destroy() {
        // Removal is posted, but the reset runs now, so a lifecycle callback can still arrive in
        // between. It is harmless because pause and resume ignore the STOPPED state.
        mainThreadExecutor.execute { lifecycle.removeObserver(this) }
        resetAndStopTimer()
    }

    /**
     * The total accumulated idle time in whole seconds, including the current active segment if running.
     * The value is truncated to an integer (floor).
     */
    internal val idleTimeInSeconds: Int
        get() = (getElapsedMillis() / 1000).toInt()

    // Process start and stop drive resume and pause, so time is counted only while the process
    // lifecycle is started, and only after start() has been called.
    override fun onStart(owner: LifecycleOwner) = resume()

    override fun onStop(owner: LifecycleOwner) = pause()

    /**
     * Manually pauses the idle timer.
     * If the timer is not running, this call is ignored.
     */
    fun pause() {
        synchronized(lock) {
            if (state == State.RUNNING) {
                val mark = startTimeMark ?: return
                // Each running segment is added to the total; for example, segments of 3,000 ms
                // and 2,500 ms give 5,500 ms.
                accumulatedMillis += mark.elapsedNow().inWholeMilliseconds
                startTimeMark = null
                state = State.PAUSED
            }
        }
    }

    /**
     * Clears all accumulated time and resets the timer to its initial stopped state.
     */
    fun resetAndStopTimer() {
        synchronized(lock) {
            accumulatedMillis = 0
            startTimeMark = null
            state = State.STOPPED
        }
    }
    
    /**
     * Manually resumes the idle timer.
     * If the timer is already running or has never been started, this call is ignored.
     */
    fun resume() {
        synchronized(lock) {
            if (state == State.PAUSED) {
                startTimeMark = timeSource.markNow()
                state = State.RUNNING
            }
        }
    }
    
    /**
     * Manually starts the idle timer for the first time or after it has been stopped.
     * If the timer is already running, this call is ignored.
     */
    fun start() {
        synchronized(lock) {
            if (state == State.STOPPED) {
                startTimeMark = timeSource.markNow()
                state = State.RUNNING
            }
        }
    }

    // The lock keeps the stored total and the open segment consistent. For example, 5,500 ms
    // stored plus 1,800 ms running gives 7,300 ms, which idleTimeInSeconds reports as 7.
    private fun getElapsedMillis(): Long = synchronized(lock) {
        accumulatedMillis + if (state == State.RUNNING && startTimeMark != null) {
            startTimeMark!!.elapsedNow().inWholeMilliseconds
        } else 0
    }
}
