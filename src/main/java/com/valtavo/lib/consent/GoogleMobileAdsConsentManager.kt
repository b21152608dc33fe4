package com.valtavo.lib.consent

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.valtavo.lib.App
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/** Helper that requests consent information and shows the UMP consent and privacy options forms. */
public object GoogleMobileAdsConsentManager {
  /** Callback called when consent gathering is finished. The application can continue to load ads. */
  public interface OnConsentGatheringFinishedListener {
    /** Called when consent gathering is finished. The application can continue to load ads. */
    public fun onConsentGatheringFinished()
  }

  /** Application context. */
  public lateinit var appContext: Context

  @JvmField
  public val mainHandler: Handler = Handler(Looper.getMainLooper())

  /** Returns whether the application requires asking for consent (not on TV). */
  public fun isConsentRequired(): Boolean = !App.isTelevision()

  /** Returns whether the application can request ads. Returns false on TV, without a context or when consent information fails. */
  @JvmStatic
  public fun canRequestAds(): Boolean {
    if (App.isTelevision()) return false
    if (!GoogleMobileAdsConsentManager.isConsentRequired()) return true
    // Reading appContext before it is set would throw, so this reports no ads instead.
    if (!::appContext.isInitialized) return false
    return try {
      UserMessagingPlatform.getConsentInformation(appContext).canRequestAds()
    } catch (e: Exception) {
      false
    }
  }

  /** Finishes the consent flow once: cancels the timeout, syncs TCF consent and calls [onFinished]. */
  public fun finishGathering(
    isDone: AtomicBoolean,
    onFinished: OnConsentGatheringFinishedListener,
    timeoutRunnable: Ref.ObjectRef<Runnable?>,
    canRequestAds: Boolean
  ) {
    // Only the first caller gets past this, whether the timeout or the consent callback, so
    // onFinished runs at most once.
    if (!isDone.compareAndSet(false, true)) return

    // Stops a pending timeout from firing after completion. The element must be set before this
    // call; a null throws here after isDone is already true.
    mainHandler.removeCallbacks(timeoutRunnable.element ?: throw UninitializedPropertyAccessException("timeoutRunnable"))

    // Consent mode is synced from TCF before the listener runs, so later ad requests see the
    // current choice.
    ConsentModeHelper.syncConsentFromTcf()

    onFinished.onConsentGatheringFinished()
  }

  /**
   * Shows the UMP consent form again, or the privacy options form when no consent form is available.
   * Call this when user selects the option to show privacy options form.
   */
  public fun showConsentFormAgain(
    activity: Activity,
    submitCompletedCallback: Runnable,
    submitErrorCallback: Runnable
  ) {
    // On TV no form is shown; the error callback runs instead.
    if (!GoogleMobileAdsConsentManager.isConsentRequired()) {
      submitErrorCallback.run()
      return
    }

    val umpManager = UserMessagingPlatform.getConsentInformation(GoogleMobileAdsConsentManager.appContext)

    fun tryPrivacyOptionsFallback() {
      UserMessagingPlatform.showPrivacyOptionsForm(activity, ConsentFormDismissListener(activity, umpManager, submitErrorCallback, submitCompletedCallback))
    }

    fun afterConsentInfoUpdated() {
      if (!umpManager.isConsentFormAvailable) tryPrivacyOptionsFallback()
      else UserMessagingPlatform.loadConsentForm(
        activity,
        { consentForm ->
          consentForm.show(activity) {
            ConsentModeHelper.syncConsentFromTcf()
            submitCompletedCallback.run()
          }
        },
        { tryPrivacyOptionsFallback() })
    }

    // Consent info is refreshed before isConsentFormAvailable is read; a failed update goes only
    // to the error callback.
    UserMessagingPlatform.getConsentInformation(GoogleMobileAdsConsentManager.appContext).requestConsentInfoUpdate(
      activity,
      ConsentRequestParameters.Builder().build(),
      { afterConsentInfoUpdated() },
      { submitErrorCallback.run() })
  }
}
