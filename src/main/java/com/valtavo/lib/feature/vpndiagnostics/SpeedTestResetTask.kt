/*
 * For mode 0, scrolls the diagnostic log to its bottom, and for any other mode, resets the
 * speedometer.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.view.View

class SpeedTestResetTask(val fragment: SpeedTestFragment, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                fragment.scrollDiagnosticLogs.fullScroll(View.FOCUS_DOWN)
            }

            else -> {
                fragment.speedometerView.reset()
            }
        }
    }
}
