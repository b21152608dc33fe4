package com.valtavo.lib.consent

import android.content.SharedPreferences
import com.iabtcf.decoder.TCString

internal object TcfConsentParser {
  fun hasStoredTcfConsent(preferences: SharedPreferences): Boolean =
    !preferences.getString("IABTCF_TCString", null).isNullOrBlank() ||
      !preferences.getString("IABTCF_PurposeConsents", null).isNullOrBlank() ||
      preferences.contains("IABTCF_gdprApplies")

  /** Checks the 1-based [purposeId] in the "0"/"1" string [purposeConsents]. */
  fun isPurposeAllowed(purposeId: Int, purposeConsents: String): Boolean {
    val index = purposeId - 1
    return index >= 0 && index < purposeConsents.length && purposeConsents[index] == '1'
  }

  fun parseTcString(tcString: TCString): TcfConsentState {
    val purposeIds = tcString.a()
    val vendorAllowed = tcString.b().b(755)
    return TcfConsentState(
      analyticsStorage = purposeIds.b(1) && (purposeIds.b(8) || purposeIds.b(9) || purposeIds.b(10)),
      adStorage = purposeIds.b(1) && vendorAllowed,
      adUserData = purposeIds.b(1) && purposeIds.b(7) && vendorAllowed,
      adPersonalization = purposeIds.b(1) && purposeIds.b(3) && purposeIds.b(4) && vendorAllowed,
      firebaseAnalyticsEnabled = purposeIds.b(1) && (purposeIds.b(8) || purposeIds.b(9) || purposeIds.b(10)))
  }
}
