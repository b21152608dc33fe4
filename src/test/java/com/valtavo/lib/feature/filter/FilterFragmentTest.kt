package com.valtavo.lib.feature.filter

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ListView
import com.valtavo.lib.R
import com.valtavo.lib.TestEnv
import com.valtavo.lib.feature.ScreenTest
import com.wg.WireGuardVpnService
import com.wireguard.config.Config
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

class FilterFragmentTest : ScreenTest() {
    @Test
    fun excludedAppReachesTheWireGuardTunnel() {
        val app = ComponentName("org.example.mail", "org.example.mail.Main")
        shadowOf(nav.packageManager).apply {
            addActivityIfNotPresent(app)
            addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val list = open(R.id.filterTab).findViewById<ListView>(R.id.screenList)
        assertEquals(listOf("org.example.mail"), rows(list, 1))
        list.performItemClick(null, 0, 0)

        // Connect from the home screen and run the WireGuard service with the intent the app starts it with.
        open(R.id.homeTab)
        ShadowVpnService.setPrepareResult(null) // VPN permission granted before
        home(nav).findViewById<View>(R.id.connectButton).performClick()
        var started: Intent? = null
        TestEnv.waitFor({ shadowOf(nav.application).nextStartedService.also { started = it }?.component?.className == WireGuardVpnService::class.java.name }, 10000)
        val service = Robolectric.buildService(WireGuardVpnService::class.java, started).create().startCommand(0, 1)
        val config = WireGuardVpnService::class.java.getDeclaredField("config").apply { isAccessible = true }.get(service.get()) as Config
        service.destroy()
        assertEquals(setOf("org.example.mail"), config.`interface`.excludedApplications)
    }
}
