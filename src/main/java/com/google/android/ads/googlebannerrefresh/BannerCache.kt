/*
 * Keeps banner AdViews in two lists: each banner enters as unloaded, moves to the loaded list once
 * reported loaded, and loaded banners are handed out oldest first. A Mutex guards the suspend
 * methods, while pause, resume and destroy walk both lists without it.
 */
package com.google.android.ads.googlebannerrefresh

import com.google.android.gms.ads.AdView
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BannerCache {
  private val mutex = Mutex()
  private val unloadedBanners: MutableList<AdView> = mutableListOf()
  private val loadedBanners: MutableList<AdView> = mutableListOf()

  suspend fun getLoadedSize() = mutex.withLock { loadedBanners.size }

  suspend fun popLoadedBannerAd(): AdView? = mutex.withLock {
    if (loadedBanners.isNotEmpty()) {
      loadedBanners.removeAt(0)
    } else {
      null
    }
  }

  suspend fun addLoaded(banner: AdView) {
    mutex.withLock {
      // A banner not in the unloaded list, such as one never added or already moved, is ignored
      // here rather than listed as loaded.
      if (unloadedBanners.remove(banner)) {
        loadedBanners.add(banner)
      }
    }
  }

  suspend fun addUnloaded(banner: AdView) {
    mutex.withLock {
      unloadedBanners.add(banner)
    }
  }

  fun pause() {
    unloadedBanners.forEach(AdView::pause)
    loadedBanners.forEach(AdView::pause)
  }

  fun resume() {
    unloadedBanners.forEach(AdView::resume)
    loadedBanners.forEach(AdView::resume)
  }

  fun destroy() {
    unloadedBanners.forEach(AdView::destroy)
    loadedBanners.forEach(AdView::destroy)
    unloadedBanners.clear()
    loadedBanners.clear()
  }

}
