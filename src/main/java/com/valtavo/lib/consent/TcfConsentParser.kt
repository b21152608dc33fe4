/*
 * Reads IAB TCF consent data, either from SharedPreferences strings or from a decoded TCString,
 * and turns purpose and vendor consents into a TcfConsentState for ConsentModeHelper.
 */
package com.valtavo.lib.consent

import android.content.SharedPreferences
import com.iabtcf.decoder.TCString

internal object TcfConsentParser {
  /**
   * Returns true when either TCF string is non-blank or the gdprApplies key exists, whatever its
   * value.
   */
  fun hasStoredTcfConsent(preferences: SharedPreferences): Boolean =
    !preferences.getString("IABTCF_TCString", null).isNullOrBlank() ||
      !preferences.getString("IABTCF_PurposeConsents", null).isNullOrBlank() ||
      preferences.contains("IABTCF_gdprApplies")

  /** Checks the 1-based [purposeId] in the "0"/"1" string [purposeConsents]. */
  fun isPurposeAllowed(purposeId: Int, purposeConsents: String): Boolean {
    // For purposeId 3 and "1101", index 2 is '0', so the result is false. Ids below 1 or past the
    // end of the string also give false.
    val index = purposeId - 1
    return index >= 0 && index < purposeConsents.length && purposeConsents[index] == '1'
  }

  fun parseTcString(tcString: TCString): TcfConsentState {
    val purposeIds = tcString.purposesConsent
    val vendorAllowed = tcString.vendorConsent.contains(755)
    return TcfConsentState(
      analyticsStorage = purposeIds.contains(1) && (purposeIds.contains(8) || purposeIds.contains(9) || purposeIds.contains(10)),
      adStorage = purposeIds.contains(1) && vendorAllowed,
      adUserData = purposeIds.contains(1) && purposeIds.contains(7) && vendorAllowed,
      adPersonalization = purposeIds.contains(1) && purposeIds.contains(3) && purposeIds.contains(4) && vendorAllowed,
      firebaseAnalyticsEnabled = purposeIds.contains(1) && (purposeIds.contains(8) || purposeIds.contains(9) || purposeIds.contains(10)))
  }
}
