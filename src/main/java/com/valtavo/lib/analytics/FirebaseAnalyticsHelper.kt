package com.valtavo.lib.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.valtavo.lib.consent.ConsentModeHelper
import java.util.concurrent.atomic.AtomicReference

/**
 * Optional Firebase Analytics log. Only logs if a context is set in [contextRef] and Firebase is available.
 * No-op otherwise — no crashes.
 */
public object FirebaseAnalyticsHelper {
  @JvmField
  public val contextRef = AtomicReference<Context?>(null)

  @JvmField
  public val launchStartTime = AtomicReference<Long?>(null)

  /** Log event with optional bundle. Respects the stored Firebase Analytics consent (enabled by default).
   *  Event name is prefixed with "alt_" and cut to 40 characters. */
  @JvmStatic
  public fun logEvent(bundle: Bundle?, eventName: String) {
    val enabled = ConsentModeHelper.settingPreferences?.let {
      it.preferences.getBoolean("key_firebase_analytics_enabled", true)
    } ?: true
    if (!enabled) return
    val ctx = contextRef.get() ?: return
    val instance = try { FirebaseAnalytics.getInstance(ctx) } catch (_: Throwable) { return }
    val safeName = ("alt_" + eventName).take(40)
    try {
      if (bundle != null && !bundle.isEmpty) {
        instance.logEvent(safeName, bundle)
      } else {
        instance.logEvent(safeName, null)
      }
    } catch (_: Throwable) { /* no-op */ }
  }
}
