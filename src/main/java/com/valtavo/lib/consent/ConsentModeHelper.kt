/*
 * Keeps the app's consent choices in SharedPreferences and mirrors them into Firebase Analytics.
 * syncConsentFromTcf reads the IAB TCF keys stored in preferences, turns them into a
 * TcfConsentState through TcfConsentParser and passes the result to saveConsent. saveConsent
 * writes five flags and then calls Firebase. Both fields are shared global state: without
 * appContext the sync returns at once and Firebase is skipped, and without settingPreferences
 * saveConsent writes nothing and Firebase is not called.
 */
package com.valtavo.lib.consent

import android.content.Context
import android.os.Build
import androidx.core.content.edit
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.decoder.TCString
import com.valtavo.lib.SettingPreferences

/**
 * Consent storage and Firebase consent mode updates.
 * Set [settingPreferences] and [appContext] before use. Then use [saveConsent] and [syncConsentFromTcf].
 */
public object ConsentModeHelper {
  @JvmField
  public var settingPreferences: SettingPreferences? = null

  @JvmField
  public var appContext: Context? = null

  /** Save consent to preferences and update Firebase analytics collection and consent mode. Does nothing without [settingPreferences]. */
  public fun saveConsent(
    firebaseAnalyticsEnabled: Boolean,
    analyticsStorage: Boolean,
    adStorage: Boolean,
    adUserData: Boolean,
    adPersonalization: Boolean,
  ) {
    settingPreferences?.let { prefs ->
      with(prefs.preferences) {
        // Each flag is written in its own edit block, so each change is applied separately rather
        // than as one batch.
        edit { putBoolean("key_firebase_analytics_enabled", firebaseAnalyticsEnabled) }
        edit { putBoolean("key_consent_analytics_storage", analyticsStorage) }
        edit { putBoolean("key_consent_ad_storage", adStorage) }
        edit { putBoolean("key_consent_ad_user_data", adUserData) }
        edit { putBoolean("key_consent_ad_personalization", adPersonalization) }
        // This marker is only ever set to true here and never cleared, so when all four storage
        // flags are false it keeps its earlier value.
        if (analyticsStorage || adStorage || adUserData || adPersonalization) {
          edit { putBoolean("key_consent_configured", true) }
        }
      }
      // The Firebase update sits inside the settingPreferences check, so both settingPreferences
      // and appContext must be set for it to run.
      appContext?.let { ctx ->
        try {
          // Any Throwable from getInstance or from the consent calls is swallowed, and the
          // preferences written above stay as they are.
          val analytics = FirebaseAnalytics.getInstance(ctx)
          analytics.setAnalyticsCollectionEnabled(firebaseAnalyticsEnabled)
          val analyticsConsent = if (analyticsStorage) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
          val adsStorage = if (adStorage) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
          val usrData = if (adUserData) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
          val personalization = if (adPersonalization) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
          analytics.setConsent(
            mapOf(
              FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to analyticsConsent,
              FirebaseAnalytics.ConsentType.AD_STORAGE to adsStorage,
              FirebaseAnalytics.ConsentType.AD_USER_DATA to usrData,
              FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to personalization,
            ),
          )
        } catch (_: Throwable) { /* Firebase not available */ }
      }
    }
  }

  /**
   * Read IAB TCF v2 consent from TCString/PurposeConsents via iab_tcf_decoder and save via [saveConsent].
   * When GDPR does not apply, everything is granted. The TCString is decoded only on API 26+.
   */
  public fun syncConsentFromTcf() {
    val ctx = appContext ?: return
    // Uses the first preferences file that holds any TCF key. If none does, the first file is
    // returned and the defaults below apply.
    val preferences = run {
      val pp = ctx.getSharedPreferences(ctx.packageName + "_preferences", Context.MODE_PRIVATE)
      if (TcfConsentParser.hasStoredTcfConsent(pp)) return@run pp
      val dp = ctx.getSharedPreferences(ctx.packageName + "_preferences", Context.MODE_PRIVATE)
      if (TcfConsentParser.hasStoredTcfConsent(dp)) dp else pp
    }
    // A missing key, or a value of an unexpected type, counts as GDPR applying. For example, an
    // Int 0 or the String "false" gives false, while "1" or true gives true.
    val gdprApplies = if (!preferences.contains("IABTCF_gdprApplies")) true else when (val v = preferences.all["IABTCF_gdprApplies"]) {
      is Int -> v == 1
      is Long -> v == 1L
      is Boolean -> v
      is String -> v == "1" || v.equals("true", ignoreCase = true)
      else -> true
    }
    val consentState = if (!gdprApplies) {
      TcfConsentState(
        analyticsStorage = true,
        adStorage = true,
        adUserData = true,
        adPersonalization = true,
        firebaseAnalyticsEnabled = true,
      )
    } else {
      val tcString = preferences.getString("IABTCF_TCString", null)?.trim().orEmpty()
      // Full decoding needs API 26 or later. Below that level, or when decoding throws, fromTcf is
      // null and the purpose string is used instead.
      val fromTcf = if (tcString.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          TcfConsentParser.parseTcString(TCString.decode(tcString))
        } catch (ignored: Exception) {
          null
        }
      } else {
        null
      }
      fromTcf ?: run {
        val purpose = preferences.getString("IABTCF_PurposeConsents", null)?.trim().orEmpty()
        if (purpose.isNotEmpty()) {
          // Unlike parseTcString, this fallback checks no vendor, so ad storage needs only purpose
          // 1. With "1000000100" (purposes 1 and 8), analytics and ad storage are granted, while
          // user data and personalization stay denied because purposes 7, 3 and 4 are '0'.
          val analytics = TcfConsentParser.isPurposeAllowed(1, purpose) &&
            (TcfConsentParser.isPurposeAllowed(8, purpose) || TcfConsentParser.isPurposeAllowed(9, purpose) || TcfConsentParser.isPurposeAllowed(10, purpose))
          val ad = TcfConsentParser.isPurposeAllowed(1, purpose)
          val userData = TcfConsentParser.isPurposeAllowed(1, purpose) && TcfConsentParser.isPurposeAllowed(7, purpose)
          val personalize = TcfConsentParser.isPurposeAllowed(1, purpose) &&
            TcfConsentParser.isPurposeAllowed(3, purpose) && TcfConsentParser.isPurposeAllowed(4, purpose)
          TcfConsentState(analyticsStorage = analytics, adStorage = ad, adUserData = userData, adPersonalization = personalize, firebaseAnalyticsEnabled = analytics)
        } else {
          // When GDPR applies and neither string is available, every consent is denied.
          TcfConsentState(false, false, false, false, false)
        }
      }
    }
    saveConsent(
      firebaseAnalyticsEnabled = consentState.firebaseAnalyticsEnabled,
      analyticsStorage = consentState.analyticsStorage,
      adStorage = consentState.adStorage,
      adUserData = consentState.adUserData,
      adPersonalization = consentState.adPersonalization,
    )
  }
}
