package com.google.android.ads.googlebannerrefresh

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.ads.googlebannerrefresh.BannerRefreshLogger.Event
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

/** A view responsible for managing and displaying banner ads with refresh functionality. */
class BannerRefreshView : FrameLayout {

  internal var bannerManager: BannerManager? = null
  private var adUnitIdValue: String? = null
  private var adSizeValue: AdSize? = null
  private var configurationValue: BannerRefreshConfiguration? = null
  /**
   * The identity hash only tags log lines so instances can be told apart. It is not guaranteed to
   * be unique.
   */
  internal var id: Int = System.identityHashCode(this)
  internal var currentAdView: AdView? = null

  /**
   * Same-named passthrough properties to AdView versions.
   */

  /**
   * The ad unit ID for this banner view. Only the first value set is kept.
   *
   * @throws IllegalStateException if the ad unit ID is [adUnitId] is getting called before setting
   * the ad unit ID
   *
   * @see AdView.getAdUnitId
   * @see AdView.setAdUnitId
   */
  var adUnitId: String
    get() = adUnitIdValue ?: throw IllegalStateException("adUnitId must not be null.")
    set(value) {
      // The ID can be written only once. Later assignments are silently ignored, so a view cannot
      // switch ad units.
      if (adUnitIdValue == null) {
        this.adUnitIdValue = value
      }
    }

  /**
   * The ad size of the displayed ad, or null if none is set.
   *
   * This is the same ad size that was passed to [setAdSize].
   *
   * @see AdView.getAdSize
   */
  val adSize: AdSize?
    get() = adSizeValue

  /**
   * Since all banner loads requires a request of a `BannerRefreshConfiguration` object,
   * hence we manage configuration instance to be accessed when required.
   */
  val configuration: BannerRefreshConfiguration?
    get() = configurationValue

  /** The [OnPaidEventListener] to be notified when the paid event occurs. */
  var onPaidEventListener: OnPaidEventListener? = null

  /**
   * The [AdListener] to be notified on events for the current AdView.
   */
  var adListener: AdListener? = null

  /**
   * The ad's response info, or null if none exists. As of now, response info from the banner that
   * is currently on top is returned.
   */
  val responseInfo: ResponseInfo?
    get() = currentAdView?.responseInfo

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    super(context, attrs, defStyleAttr, defStyleRes)

  /** @see AdView.setAdSize */
  fun setAdSize(adSize: AdSize) {
    // The same write-once rule as adUnitId applies: a second size is ignored.
    if (adSizeValue == null) {
      this.adSizeValue = adSize
    }
  }

  /**
   * Sets the BannerRefreshConfiguration for this BannerRefreshView. This configuration persists
   * upon any subsequent ad loads. The configuration provided is checked and applied only once.
   *
   * @param configuration An instance of [BannerRefreshConfiguration] defining the configuration settings.
   */
  fun setConfiguration(configuration: BannerRefreshConfiguration) {
    // Write-once: a later configuration never replaces the first, even across repeated load calls.
    if (configurationValue == null) {
      this.configurationValue = configuration
    }
  }

  /**
   * Loads banner ads, using the AdRequest.Builder as a template for all subsequent ad requests.
   *
   * @see AdView.loadAd
   */
  fun load(builder: AdRequest.Builder) {
    // Loading does nothing, with no error, until the ad unit ID, size and configuration have all
    // been set.
    if (adUnitIdValue != null && adSizeValue != null && configurationValue != null) {
      configurationValue?.let { configuration ->
        BannerRefreshLogger.log(
            Event.Start,
            "Ads buffer size: ${configuration.adsBufferSize}" +
                ", Refresh rate: ${configuration.defaultRefreshRateInSeconds}" +
                ", Refresh overrides: ${configuration.adSourceRefreshRatesInSeconds}.",
            id
        )
        // Each load replaces the manager. The previous one is destroyed first instead of being
        // dropped while it still holds its ads.
        bannerManager?.destroy()
        bannerManager = BannerManager(
            this,
            configuration,
            builder
        )
        // The buffer size, already clamped to 1 to 10, sets how many banners the new manager
        // preloads.
        bannerManager?.load(configuration.adsBufferSize)
      }
    }
  }

  /**
   * Resumes all ad view instances managed by the BannerRefreshView.
   *
   * Calls `resume` on the current AdView and the BannerManager, if they exist, to restart any
   * paused ad activity. If no ad view or banner manager is present, the resume request is skipped.
   *
   * @see AdView.resume
   */
  fun resume() {
    if (currentAdView != null) {
      currentAdView?.resume()
    }
    if (bannerManager != null) {
      bannerManager?.resume()
    }
  }

  /**
   * Pauses all ad view instances managed by the BannerRefreshView.
   *
   * Calls `pause` on the current AdView and the BannerManager, if they exist, to temporarily pause
   * ad activity. If no ad view or banner manager is present, the pause request is skipped.
   *
   * @see AdView.pause
   */
  fun pause() {
    if (currentAdView != null) {
      currentAdView?.pause()
    }
    if (bannerManager != null) {
      bannerManager?.pause()
    }
  }

  /**
   * Destroys all held ad view instances and resources within BannerRefreshView.
   *
   * Calls `destroy` on the current AdView and the BannerManager, if they exist, to release
   * resources and stop any ongoing processes. If no ad view or banner manager is present, the
   * destroy request is skipped.
   *
   * @see .onDetachedFromWindow
   * @see AdView.destroy
   */
  fun destroy() {
    // The manager is destroyed before the displayed view. Both references are then nulled, so
    // later pause, resume or destroy calls do nothing.
    if (bannerManager != null) {
      bannerManager?.destroy()
    }
    bannerManager = null
    if (currentAdView != null) {
      currentAdView?.destroy()
    }
    currentAdView = null
  }

  /**
   * Checks if an ad is still being loaded in BannerManager.
   *
   * @return true if there's an ad being loaded, false otherwise.
   */
  fun isLoading(): Boolean {
    return bannerManager?.bannerState == BannerManager.BannerState.READY_TO_ROTATE
  }

  /**
   * Checks if the current banner is collapsible.
   *
   * @return True if the current banner is collapsible, false otherwise. Returns false if there is
   * no current banner.
   */
  fun isCollapsible(): Boolean {
    return currentAdView?.isCollapsible ?: false
  }

  /**
   * Replaces the currently displayed ad view with the given ad view.
   *
   * @param adView The AdView instance to display.
   */
  internal fun display(adView: AdView) {
    // Remove the current (old) view.
    removeAllViews()

    // Add the new ad view to the layout.
    addView(adView)

    // Update the current ad view reference.
    currentAdView = adView
  }

  /**
   * Detaches from the window and destroys all resources.
   */
  override fun onDetachedFromWindow() {
    // After a detach, the view needs another load call to show ads. The ad unit, size and
    // configuration are kept because destroy does not clear them.
    destroy()
    super.onDetachedFromWindow()
  }

  /**
   * This flag is shared by every instance and defaults to true, so logging stays on unless it is
   * switched off.
   */
  companion object {
    /** Whether debug logging is enabled for all BannerRefresh instances. */
    var isDebugLoggingEnabled: Boolean = true
  }
}
