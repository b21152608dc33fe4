package com.valtavo.lib.feature.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.valtavo.lib.R
import com.valtavo.lib.TestEnv
import com.valtavo.lib.dialog.ErrorProDialog
import com.valtavo.lib.feature.ScreenTest
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.valtavo.lib.feature.splash.SplashActivity
import com.valtavo.lib.status.VpnStatusService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingFragmentTest : ScreenTest() {
    @Test
    fun settingsTakeEffectAfterTheRestart() {
        val view = open(R.id.settingsTab)
        listOf(R.id.settingThemeLight, R.id.settingProtocolShadowsocks, R.id.settingEnglish, R.id.settingStatusService)
            .forEach { view.findViewById<View>(it).performClick() }
        assertEquals("en", nav.settingPreferences.getLanguage())
        assertTrue(nav.settingPreferences.isStatusServiceEnabled())
        assertTrue(generateSequence { shadowOf(nav.application).nextStartedService }.any { it.component?.className == VpnStatusService::class.java.name })
        view.findViewById<View>(R.id.settingConsent).performClick()
        TestEnv.waitFor({ ShadowToast.getTextOfLatestToast() == nav.getString(R.string.settings_consent_unavailable) }, 5000)

        // The app restarts from the splash: theme at its start, then the servers of the new protocol.
        var next: Intent? = null
        TestEnv.waitFor({ shadowOf(nav).nextStartedActivity.also { next = it } != null }, 5000)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, next).setup().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        TestEnv.waitFor({ ShadowDialog.getLatestDialog() is ErrorProDialog }, 30000)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestEnv.waitFor({ shadowOf(splash).nextStartedActivity.also { next = it } != null }, 30000)
        // It comes back on the settings screen; home shows a server of the new protocol.
        nav = Robolectric.buildActivity(NavigationActivity::class.java, next).setup().get()
        open(R.id.homeTab)
        assertEquals("Berlin", home(nav).findViewById<TextView>(R.id.serverName).text.toString())
        assertTrue(env.api.requests.contains("GET valtavo-ss_servers"))
    }
}
