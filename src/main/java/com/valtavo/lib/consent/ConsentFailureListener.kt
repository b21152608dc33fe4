/*
 * Handles a failed consent-info update and a failed consent-form load in the same way. Each
 * callback hands the shared isDone flag, the onFinished listener and the timeoutRunnable holder to
 * GoogleMobileAdsConsentManager.finishGathering with canRequestAds set to false, and the FormError
 * argument is not read.
 */
package com.valtavo.lib.consent

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/** Marks the consent flow as finished earlier than expected, because of an error. */
public class ConsentFailureListener(
  private val isDone: AtomicBoolean,
  private val onFinished: OnConsentGatheringFinishedListener,
  private val timeoutRunnable: Ref.ObjectRef<Runnable?>
) : ConsentInformation.OnConsentInfoUpdateFailureListener, UserMessagingPlatform.OnConsentFormLoadFailureListener {
  /**
   * One class serves both UMP failure interfaces, and ConsentSuccessListener passes an instance of
   * it to loadConsentForm.
   */
  override fun onConsentInfoUpdateFailure(consentError: FormError) {
    GoogleMobileAdsConsentManager.finishGathering(isDone, onFinished, timeoutRunnable, canRequestAds = false)
  }

  override fun onConsentFormLoadFailure(consentError: FormError) {
    GoogleMobileAdsConsentManager.finishGathering(isDone, onFinished, timeoutRunnable, canRequestAds = false)
  }
}
