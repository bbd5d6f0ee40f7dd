/*
 * Shared constants for the library; TAG is the Logcat tag BannerRefreshLogger writes debug
 * messages under.
 */
package com.google.android.ads.googlebannerrefresh

/**
 * Project constants.
 */
internal object Constants {
    const val VERSION: String = "1.7.0"
    const val TAG = "BannerRefresh"
}
