package com.valtavo.lib.feature.removead

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.valtavo.lib.R
import com.valtavo.lib.TestEnv
import com.valtavo.lib.dialog.CodeBuyGPDialog
import com.valtavo.lib.feature.ScreenTest
import com.valtavo.lib.feature.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class RemoveAdFragmentTest : ScreenTest() {
    @Test
    fun showsProductsAndNeverGrantsAPurchase() {
        val view = open(R.id.removeAdTab)
        val list = view.findViewById<ListView>(R.id.removeAdProducts)
        assertEquals(listOf("3 days", "7 days", "6 months", "12 months"), rows(list, 4))
        val status = view.findViewById<TextView>(R.id.removeAdStatus)
        TestEnv.waitFor({ status.text.isNotEmpty() }, 10000)
        assertEquals(nav.getString(R.string.remove_ad_billing_unavailable), status.text.toString())

        // No Play Store here: buying fails, the status stays free and the app is not restarted as after a purchase.
        list.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, nav.repository.subscriptionStatus)
        assertTrue(generateSequence { shadowOf(nav).nextStartedActivity }.none { it.component?.className == SplashActivity::class.java.name })

        view.findViewById<TextView>(R.id.removeAdCode).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is CodeBuyGPDialog)
    }
}
