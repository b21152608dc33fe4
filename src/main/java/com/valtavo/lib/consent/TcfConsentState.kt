/*
 * Holds the five consent flags that ConsentModeHelper passes to saveConsent.
 */
package com.valtavo.lib.consent

internal data class TcfConsentState(
    val analyticsStorage: Boolean,
    val adStorage: Boolean,
    val adUserData: Boolean,
    val adPersonalization: Boolean,
    val firebaseAnalyticsEnabled: Boolean,
)
