package com.google.android.ads.googlebannerrefresh

/**
 * Represents a configuration for refreshing banner ads.
 *
 * This class is used to define the settings for refreshing banner ads, encapsulating the refresh rates.
 *
 * @param adsBufferSize The number of banners to preload before rotating through them.
 * @param defaultRefreshRateInSeconds The default delay to use after a successful ad load
 *   before requesting the next ad. The minimum value allowed is 5 seconds, the maximum is 150 seconds.
 * @param adSourceRefreshRatesInSeconds Optional per-ad-source refresh rate overrides, keyed
 *   by the ad source ID. The minimum value allowed per entry is 5 seconds, the maximum is 150 seconds.
 */
class BannerRefreshConfiguration private constructor(
    val adsBufferSize: Int,
    val defaultRefreshRateInSeconds: Int,
    val adSourceRefreshRatesInSeconds: Map<String, Int>
) {
    private companion object {
        const val MIN_REFRESH_RATE = 5
        const val MAX_REFRESH_RATE = 150
        const val DEFAULT_REFRESH_RATE = 120

        const val MIN_ADS_BUFFER_SIZE = 1
        const val MAX_ADS_BUFFER_SIZE = 10
        const val DEFAULT_ADS_BUFFER_SIZE = 3
    }

    class Builder {

        /**
         * These defaults apply when a setter is never called: a buffer of 3 banners and a 120
         * second refresh rate.
         */
        internal var adsBufferSize: Int = DEFAULT_ADS_BUFFER_SIZE
        internal var defaultRefreshRateInSeconds: Int = DEFAULT_REFRESH_RATE
        internal var adSourceRefreshRatesInSeconds: Map<String, Int> = emptyMap()

        /**
         * Sets the number of banners to preload before rotating through them.
         */
        fun setAdsBufferSize(adsBufferSize: Int): Builder {
            // Out-of-range values are clamped rather than rejected, so 0 becomes 1 and 25 becomes
            // 10.
            this.adsBufferSize = adsBufferSize.coerceIn(MIN_ADS_BUFFER_SIZE, MAX_ADS_BUFFER_SIZE)
            return this
        }

        /**
         * The default rate and every per-source entry go through this, so all obey the same 5 to
         * 150 second range; for example 3 becomes 5 and 600 becomes 150.
         */
        private fun coerceRefreshRate(value: Int): Int =
            value.coerceIn(MIN_REFRESH_RATE, MAX_REFRESH_RATE)

        /**
         * Sets the default delay to use after a successful ad load before requesting the next
         * ad. The minimum value allowed is 5 seconds, the maximum is 150 seconds.
         */
        fun setDefaultRefreshRateInSeconds(defaultRefreshRateInSeconds: Int): Builder {
            this.defaultRefreshRateInSeconds = coerceRefreshRate(defaultRefreshRateInSeconds)
            return this
        }

        /**
         * Sets the per-ad-source refresh rate overrides, keyed by the ad source ID. The minimum
         * value allowed per entry is 5 seconds, the maximum is 150 seconds.
         */
        fun setAdSourceRefreshRatesInSeconds(adSourceRefreshRatesInSeconds: Map<String, Int>): Builder {
            // A new mutable map is built so the caller's map is left unchanged and the extra entry
            // below can be added. An empty input gives an empty map.
            val coerced = adSourceRefreshRatesInSeconds
                .mapValuesTo(mutableMapOf()) { (_, seconds) -> coerceRefreshRate(seconds) }

            // Apply the rate of ad source 5450213213286189855 to ad source 1215381445328257950 as well.
            coerced["5450213213286189855"]
                ?.let { coerced["1215381445328257950"] = it }

            // When the first ad source ID is present, the second ID now carries its rate,
            // replacing any value the caller gave it.
            this.adSourceRefreshRatesInSeconds = coerced
            return this
        }

        /**
         * Builds the BannerRefreshConfiguration object.
         *
         * @return A configured BannerRefreshConfiguration instance.
         */
        fun build() = BannerRefreshConfiguration(
            adsBufferSize,
            defaultRefreshRateInSeconds,
            adSourceRefreshRatesInSeconds
        )
    }
}
