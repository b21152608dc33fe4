/*
 * Puts two dismissal behaviours behind one UMP dismissed listener, and which one runs depends on
 * the public constructor used. The three-argument constructor stores mode 0 and passes the
 * gathering state to GoogleMobileAdsConsentManager.finishGathering. The four-argument one stores
 * mode 1 and either syncs TCF consent and then runs the completed callback, or runs the error
 * callback. The untyped fields hold different objects in each mode, so each cast is valid only in
 * its own mode.
 */
package com.valtavo.lib.consent

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Handles the dismissal of a consent form.
 * Mode 0 finishes the consent gathering flow; mode 1 syncs consent and runs the completed callback,
 * or runs the error callback when the form reported an error.
 */
public class ConsentFormDismissListener private constructor(
  private val mode: Int,
  private val stateOrInfo: Any,
  private val finishOrError: Any,
  private val timeoutOrComplete: Any,
) : ConsentForm.OnConsentFormDismissedListener {

  public constructor(
    activity: Activity,
    consentInformation: ConsentInformation,
    submitErrorCallback: Runnable,
    submitCompletedCallback: Runnable,
  ) : this(1, consentInformation, submitErrorCallback, submitCompletedCallback)

  public constructor(
    isDone: AtomicBoolean,
    onFinished: OnConsentGatheringFinishedListener,
    timeoutRunnable: Ref.ObjectRef<Runnable?>,
  ) : this(0, isDone, onFinished, timeoutRunnable)

  @Suppress("UNCHECKED_CAST")
  override fun onConsentFormDismissed(consentError: FormError?) {
    // Any mode other than 0 takes the callback branch.
    when (mode) {
      0 -> GoogleMobileAdsConsentManager.finishGathering(
        stateOrInfo as AtomicBoolean,
        finishOrError as OnConsentGatheringFinishedListener,
        timeoutOrComplete as Ref.ObjectRef<Runnable?>,
        false
      )

      else -> if (consentError == null) {
        ConsentModeHelper.syncConsentFromTcf()
        (timeoutOrComplete as Runnable).run()
      } else {
        (finishOrError as Runnable).run()
      }
    }
  }
}
