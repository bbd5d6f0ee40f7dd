/*
 * Runs a rotating banner. It creates and loads AdView instances, keeps them in a BannerCache, and
 * swaps the next loaded one into the BannerRefreshView once the shown ad has been visible for its
 * refresh interval. Control moves from load to the AdListener callbacks. onAdLoaded caches the
 * view and may call tryRotateBannerView, which displays an ad, loads a replacement, polls
 * visibility and calls scheduleRotation, whose delayed job calls tryRotateBannerView again.
 * bannerState, rotationJob and the cache are shared by these coroutines, all on the main
 * dispatcher, and destroy ends the cycle by cancelling the scope.
 */
package com.google.android.ads.googlebannerrefresh

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BannerManager(
  private val bannerRefreshView: BannerRefreshView,
  private val configuration: BannerRefreshConfiguration,
  private val adRequestBuilder: AdRequest.Builder,
) {
  /**
   * The Main dispatcher keeps AdView work on the UI thread. SupervisorJob stops one failing child,
   * such as a retry, from cancelling rotation or polling.
   */
  internal val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
  internal val bannerCache: BannerCache = BannerCache()
  internal val refreshBackoff: BannerRefreshBackoff =
    BannerRefreshBackoff(
      configuration.adsBufferSize,
      configuration.defaultRefreshRateInSeconds
    )
  internal val idleTimerController: IdleTimerController = IdleTimerController()

  /**
   * Starts as READY_TO_ROTATE so the first successful load is displayed at once. It moves to
   * WAITING_FOR_IMPRESSION after display, to ACTIVE when a rotation timer is set, and back to
   * READY_TO_ROTATE when the timer fires.
   */
  internal var bannerState = BannerState.READY_TO_ROTATE
  /**
   * Non-null while a delayed rotation is pending. scheduleRotation refuses to start a second one
   * while it is active.
   */
  internal var rotationJob: Job? = null

  fun pause() = bannerCache.pause()

  fun resume() = bannerCache.resume()

  /**
   * Creates bannersToLoad new AdViews, each with its own listener. Only the first request carries
   * the previous-ad extras. A count of zero or less loads nothing.
   */
  fun load(
    bannersToLoad: Int = 1,
    previousRefreshRateInSeconds: Int? = null,
    previousIdleTimeInSeconds: Int? = null,
    previousAdSourceId: String? = null
  ) {
    for (i in 0 until bannersToLoad) {
      val adView = AdView(bannerRefreshView.context)
      adView.adUnitId = bannerRefreshView.adUnitId
      bannerRefreshView.adSize?.let { adView.setAdSize(it) }
      adView.adListener = createAdListener(adView)
      // Reads the view's listener when the event arrives, so a listener set after loading still
      // receives it.
      adView.onPaidEventListener = object : OnPaidEventListener {
        override fun onPaidEvent(adValue: AdValue) {
          bannerRefreshView.onPaidEventListener?.onPaidEvent(adValue)
        }
      }

      val adRequest = if (i == 0) {
        buildAdRequest(previousRefreshRateInSeconds, previousIdleTimeInSeconds, previousAdSourceId)
      } else {
        // Don't pass extras into the backfill ad requests.
        buildAdRequest()
      }

      adView.loadAd(adRequest)
      BannerRefreshLogger.log(
        BannerRefreshLogger.Event.LoadAd, "", bannerRefreshView.id)

      scope.launch { bannerCache.addUnloaded(adView) }
    }
  }

  internal fun scheduleRotation(adView: AdView) {
    // Impressions from a view that has already been rotated away are ignored, so only the
    // displayed ad can start a timer.
    if (adView != bannerRefreshView.currentAdView) {
      // Calling scheduleRotation with an ad source that was already rotated.
      return
    }

    if (rotationJob != null && rotationJob!!.isActive) {
      // Rotation job already active, just wait until it finishes before scheduling another, or
      // else there will be double refreshing.
      return
    }

    val responseInfo = adView.responseInfo
    val adSourceName: String? = responseInfo?.getLoadedAdapterResponseInfo()?.adSourceName
    val adSourceId: String? = responseInfo?.getLoadedAdapterResponseInfo()?.adSourceId
    // With overrides {"a" to 60} and a default of 30, source "a" gets 60 ("Override"), and an
    // unknown or null source gets 30 ("Default").
    val overrideRefreshRate = adSourceId?.let { configuration.adSourceRefreshRatesInSeconds[it] }
    val (refreshRate, refreshRateSource) = overrideRefreshRate?.let {
      Pair(it, "Override")
    } ?: Pair(configuration.defaultRefreshRateInSeconds, "Default")

    bannerState = BannerState.ACTIVE

    BannerRefreshLogger.log(
      BannerRefreshLogger.Event.AdVisible,
      "Ad source name: ${adSourceName.orEmpty()}, Ad source ID: ${adSourceId.orEmpty()}, " +
          "Refresh rate for ad source ID: $refreshRate, " +
          "Refresh rate source: $refreshRateSource.",
      bannerRefreshView.id,
    )

    rotationJob = scope.launch {
      // Converts seconds to milliseconds, so 30 becomes a 30000 ms wait.
      delay(refreshRate * 1000L)
      // Cleared before rotating because this job is still active here. Otherwise the
      // scheduleRotation reached through tryRotateBannerView would see an active job and return
      // without scheduling.
      rotationJob = null
      tryRotateBannerView()
    }
  }

  internal suspend fun tryRotateBannerView() {
    // Set before popping, so if the cache is empty, the next onAdLoaded sees READY_TO_ROTATE and
    // displays the new ad right away.
    bannerState = BannerState.READY_TO_ROTATE

    val nextAdView = bannerCache.popLoadedBannerAd()
    if (nextAdView == null) {
      // Measures the time spent with no ad ready. The value is sent as the previous idle time with
      // the next replacement request.
      idleTimerController.start()
      BannerRefreshLogger.log(
        BannerRefreshLogger.Event.RotateFailure,
        "Starting idle timer.",
        bannerRefreshView.id,
      )
      return
    }

    // Captured before display so the extras describe the ad being replaced, not the new one.
    val previousAdView = bannerRefreshView.currentAdView
    bannerState = BannerState.WAITING_FOR_IMPRESSION
    bannerRefreshView.display(nextAdView)

    val idleTime = idleTimerController.idleTimeInSeconds
    BannerRefreshLogger.log(
      BannerRefreshLogger.Event.RotateSuccess,
      "Idle time: ${idleTime}s, Banners in cache: ${bannerCache.getLoadedSize()}.",
      bannerRefreshView.id,
    )

    // Each successful rotation loads exactly one replacement, so the cache size stays level.
    if (previousAdView == null) {
      // No previous ad view to take extras from.
      load()
    } else {
      val refreshRate: Int
      val adSourceId = previousAdView.responseInfo?.getLoadedAdapterResponseInfo()?.adSourceId
      // Uses the same override-or-default rule as scheduleRotation, applied to the ad being
      // replaced.
      refreshRate = if (adSourceId != null) {
        configuration.adSourceRefreshRatesInSeconds[adSourceId]
          ?: configuration.defaultRefreshRateInSeconds
      } else {
        configuration.defaultRefreshRateInSeconds
      }
      load(
        previousRefreshRateInSeconds = refreshRate,
        previousIdleTimeInSeconds = idleTime,
        previousAdSourceId = adSourceId,
      )
    }

    // Reset only after idleTime has been read and sent, so the next idle period starts from zero.
    idleTimerController.resetAndStopTimer()

    val adSourceId =
      nextAdView.responseInfo?.getLoadedAdapterResponseInfo()?.adSourceId
    if (adSourceId == "5450213213286189855" || adSourceId == "1215381445328257950") {
      // No rotation is scheduled here for these ad sources.
      return
    }

    // Wait until the newly displayed ad view is visible, then schedule its rotation.
    while (true) {
      // Polls every five seconds. The loop ends only when the view becomes visible or the scope is
      // cancelled, because delay throws on cancellation.
      if (AdUtil.isAdViewVisible(nextAdView)) {
        scheduleRotation(nextAdView)
        return
      }
      delay(5000)
    }
  }

  /**
   * Cancelling the scope stops pending rotation, load retries and visibility polling together.
   */
  fun destroy() {
    bannerCache.destroy()
    scope.cancel()
    rotationJob = null
    idleTimerController.destroy()
  }

  /**
   * The shared builder is mutated here, so every later build also carries these extras. The
   * previous-ad keys are removed first so that backfill requests do not inherit values set by an
   * earlier call.
   */
  private fun buildAdRequest(
    previousRefreshRateInSeconds: Int? = null,
    previousIdleTimeInSeconds: Int? = null,
    previousAdSourceId: String? = null,
  ): AdRequest {
    // Builds a new Bundle from the extras the builder already holds, so the removals and additions
    // below go into this new Bundle.
    val mutableExtras = Bundle(adRequestBuilder.build()
      .getNetworkExtrasBundle(AdMobAdapter::class.java) ?: Bundle())
    mutableExtras.remove(PREVIOUS_REFRESH_RATE_KEY)
    mutableExtras.remove(PREVIOUS_IDLE_TIME_KEY)
    mutableExtras.remove(PREVIOUS_AD_SOURCE_ID_KEY)

    mutableExtras.putInt("_noRefresh", 1)
    mutableExtras.putString("google-banner-refresh", "1.7.0")

    mutableExtras.putInt(ADS_BUFFER_SIZE_KEY, configuration.adsBufferSize)
    mutableExtras.putInt(DEFAULT_REFRESH_RATE_KEY, configuration.defaultRefreshRateInSeconds)

    val overrideBundle = Bundle()
    // Each override ad source ID becomes a key in a nested bundle, with its refresh rate in
    // seconds as the value.
    configuration.adSourceRefreshRatesInSeconds.forEach { (adSourceId, refreshRate) ->
      overrideBundle.putInt(adSourceId, refreshRate)
    }
    mutableExtras.putBundle(REFRESH_RATE_OVERRIDES_KEY, overrideBundle)

    if (previousRefreshRateInSeconds != null) {
      mutableExtras.putInt(PREVIOUS_REFRESH_RATE_KEY, previousRefreshRateInSeconds)
    }
    if (previousIdleTimeInSeconds != null) {
      mutableExtras.putInt(PREVIOUS_IDLE_TIME_KEY, previousIdleTimeInSeconds)
    }
    if (previousAdSourceId != null) {
      mutableExtras.putString(PREVIOUS_AD_SOURCE_ID_KEY, previousAdSourceId)
    }

    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, mutableExtras)
    adRequestBuilder.setRequestAgent("google-banner-refresh-1.7.0")
    return adRequestBuilder.build()
  }

  internal fun createAdListener(adView: AdView): AdListener {
    return object : AdListener() {
      override fun onAdClicked() {
        bannerRefreshView.adListener?.onAdClicked()
      }

      override fun onAdClosed() {
        bannerRefreshView.adListener?.onAdClosed()
      }

      override fun onAdFailedToLoad(adError: LoadAdError) {
        // Retries on the same AdView. The current backoff is read before it is increased, so the
        // first failure waits the starting value and each later failure waits the increased one.
        scope.launch {
          bannerRefreshView.adListener?.onAdFailedToLoad(adError)
          // Built without previous-ad extras, so a retry never repeats the first request's
          // previous values.
          val adRequest = buildAdRequest()
          val retryTimeInSeconds = refreshBackoff.getCurrentBackoffInSeconds()
          BannerRefreshLogger.log(
            BannerRefreshLogger.Event.LoadAdFailure,
            "${retryTimeInSeconds}s until next retry.",
            bannerRefreshView.id,
          )
          refreshBackoff.increaseBackoff()
          delay(retryTimeInSeconds * 1000L)
          adView.loadAd(adRequest)
        }
      }

      override fun onAdImpression() {
        scope.launch {
          // Rotation is scheduled on impression, not on load, so the refresh interval counts from
          // when the ad was seen.
          scheduleRotation(adView)
          bannerRefreshView.adListener?.onAdImpression()
        }
      }

      override fun onAdLoaded() {
        scope.launch {
          // Any success resets the backoff, which all AdViews of this manager share.
          refreshBackoff.resetBackoff()
          bannerCache.addLoaded(adView)

          val responseInfo = adView.responseInfo
          val adSourceName: String? =
            responseInfo?.getLoadedAdapterResponseInfo()?.adSourceName
          val adSourceId: String? =
            responseInfo?.getLoadedAdapterResponseInfo()?.adSourceId
          BannerRefreshLogger.log(
            BannerRefreshLogger.Event.LoadAdSuccess,
            "Ad source name: ${adSourceName.orEmpty()}, Ad source ID: " +
                "${adSourceId.orEmpty()}, " +
                "Banners in cache:, ${bannerCache.getLoadedSize()}.",
            bannerRefreshView.id,
          )

          // Rotates immediately only when nothing is waiting or counting down, for example the
          // first load or after the cache ran dry.
          if (bannerState == BannerState.READY_TO_ROTATE && bannerCache.getLoadedSize() > 0) {
            tryRotateBannerView()
          }

          bannerRefreshView.adListener?.onAdLoaded()
        }
      }

      override fun onAdOpened() {
        bannerRefreshView.adListener?.onAdOpened()
      }

      override fun onAdSwipeGestureClicked() {
        bannerRefreshView.adListener?.onAdSwipeGestureClicked()
      }
    }
  }

  enum class BannerState {
    READY_TO_ROTATE,
    WAITING_FOR_IMPRESSION,
    ACTIVE,
  }

  companion object {
    /**
     * Key for ad buffer size setting.
     */
    const val ADS_BUFFER_SIZE_KEY = "brb"

    /**
     * Key for default refresh rate setting.
     */
    const val DEFAULT_REFRESH_RATE_KEY = "brrd"

    /**
     * Key for ad source refresh rate override setting.
     */
    const val REFRESH_RATE_OVERRIDES_KEY = "brro"

    /**
     * Key for previous ad refresh rate, which will be passed in the ad request extras.
     */
    const val PREVIOUS_REFRESH_RATE_KEY = "brrp"

    /**
     * Key for previous ad idle time, which will be passed in the ad request extras.
     */
    const val PREVIOUS_IDLE_TIME_KEY = "brpi"

    /**
     * Key for previous ad source ID, which will be passed in the ad request extras.
     */
    const val PREVIOUS_AD_SOURCE_ID_KEY = "brpas"
  }
}
