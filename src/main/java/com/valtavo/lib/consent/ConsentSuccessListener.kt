/*
 * Drives the consent gathering path after a consent-info update succeeds and again after a form
 * loads. onConsentInfoUpdateSuccess either finishes the flow through
 * GoogleMobileAdsConsentManager.finishGathering or starts loadConsentForm with new success and
 * failure listeners. Those listeners share the same isDone flag, onFinished listener and
 * timeoutRunnable holder. onConsentFormLoadSuccess then cancels the pending timeout and shows the
 * form, and the form's dismissal also finishes the flow.
 */
package com.valtavo.lib.consent

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener
import com.valtavo.lib.feature.splash.SplashActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/** Finishes the flow when ads can be requested or no form exists; otherwise loads the consent form and shows it. */
public class ConsentSuccessListener(
  private val activity: SplashActivity,
  private val timeoutRunnable: Ref.ObjectRef<Runnable?>,
  private val isDone: AtomicBoolean,
  private val onFinished: OnConsentGatheringFinishedListener
) : UserMessagingPlatform.OnConsentFormLoadSuccessListener, ConsentInformation.OnConsentInfoUpdateSuccessListener {

  /**
   * Takes the same values in a different order and delegates to the primary constructor.
   */
  public constructor(
    activity: SplashActivity,
    isDone: AtomicBoolean,
    onFinished: OnConsentGatheringFinishedListener,
    timeoutRunnable: Ref.ObjectRef<Runnable?>
  ) : this(activity, timeoutRunnable, isDone, onFinished)

  override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
    // The timeout is removed before the form is shown, so it cannot fire while the user is
    // answering. A null holder throws instead.
    GoogleMobileAdsConsentManager.mainHandler.removeCallbacks(timeoutRunnable.element ?: throw UninitializedPropertyAccessException("timeoutRunnable"))
    consentForm.show(
      activity,
      ConsentFormDismissListener(isDone, onFinished, timeoutRunnable)
    )
  }

  override fun onConsentInfoUpdateSuccess() {
    val consentInformation = UserMessagingPlatform.getConsentInformation(GoogleMobileAdsConsentManager.appContext)
    val canRequestAds = consentInformation.canRequestAds()
    if (canRequestAds) GoogleMobileAdsConsentManager.finishGathering(isDone, onFinished, timeoutRunnable, false) else if (!consentInformation.isConsentFormAvailable) GoogleMobileAdsConsentManager.finishGathering(
      isDone,
      onFinished,
      timeoutRunnable,
      false
    ) else UserMessagingPlatform.loadConsentForm(
      activity,
      ConsentSuccessListener(activity, timeoutRunnable, isDone, onFinished),
      ConsentFailureListener(isDone, onFinished, timeoutRunnable)
    )
  }
}
