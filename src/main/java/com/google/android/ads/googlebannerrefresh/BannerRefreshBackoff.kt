package com.google.android.ads.googlebannerrefresh

import kotlin.math.min
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Starts at 1 s, doubles on each increase and is capped at buffer size times refresh rate. With
 * buffer 3 and rate 30 the steps are 1, 2, 4, 8, 16, 32, 64, then 90.
 */
class BannerRefreshBackoff(adsBufferSize: Int, refreshRateInSeconds: Int) {
  private val mutex = Mutex()
  // Max backoff is when the full buffer is consumed so that the client is no longer serving ads
  // from the buffer.
  private val maxBackoffInSeconds: Int = adsBufferSize * refreshRateInSeconds
  private var currentBackoffInSeconds: Int = 1

  suspend fun increaseBackoff(): Unit = mutex.withLock {
    // If the cap is 0, the first increase drops the backoff to 0.
    currentBackoffInSeconds = min(currentBackoffInSeconds * 2, maxBackoffInSeconds)
  }

  suspend fun getCurrentBackoffInSeconds(): Int = mutex.withLock {
    currentBackoffInSeconds
  }

  suspend fun resetBackoff(): Unit = mutex.withLock {
    currentBackoffInSeconds = 1
  }

  private companion object

}
