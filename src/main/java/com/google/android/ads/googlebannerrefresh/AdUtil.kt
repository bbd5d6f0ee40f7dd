/*
 * Reports whether a banner AdView can be seen by the user: it must be shown in its view hierarchy,
 * on an interactive screen, and not behind a locked keyguard.
 */
package com.google.android.ads.googlebannerrefresh

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import com.google.android.gms.ads.AdView

object AdUtil {
  private fun isScreenInteractive(context: Context): Boolean {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
    // If no PowerManager is available, the screen counts as interactive.
    return powerManager?.isInteractive() ?: true
  }

  private fun isKeyguardActive(context: Context): Boolean {
    val keyguardManager =
      context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
    // If no KeyguardManager is available, the screen counts as unlocked.
    return keyguardManager?.isKeyguardLocked ?: false
  }

  internal fun isAdViewVisible(adView: AdView): Boolean {
    if (!adView.isShown) {
      return false
    }
    val ctx = adView.context
    return isScreenInteractive(ctx) && !isKeyguardActive(ctx)
  }
}
