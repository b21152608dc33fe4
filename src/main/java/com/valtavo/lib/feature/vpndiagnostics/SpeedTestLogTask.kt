/*
 * Applies one speed-test log event to the fragment. Mode 0 appends message to the log text, and
 * any other mode records a server failure, then moves to the next server or stops the test.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.view.View
import com.valtavo.lib.R

class SpeedTestLogTask(val fragment: SpeedTestFragment, val message: String, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val current = fragment.tvDiagnosticLogs.text.toString()
                val hint = fragment.getString(R.string.diagnostic_hint)
                // The hint counts as empty, so the first message replaces it. With the hint shown,
                // "A" gives "A", and then "B" gives "A\nB".
                val newText = if (current.isEmpty() || current == hint) message else "$current\n$message"

                fragment.tvDiagnosticLogs.text = newText

                if (fragment.scrollDiagnosticLogs.visibility == View.VISIBLE) {
                    // The scroll is posted so it runs on a later pass of the view's queue, after
                    // this text update.
                    fragment.scrollDiagnosticLogs.post(SpeedTestResetTask(fragment, 0))
                }
            }

            else -> {
                // The index is printed 1-based before it advances. A failure at index 1 of 3 logs
                // "2/3", and index 2 is tried next.
                fragment.appendLog("Error on server ${fragment.currentServerIndex + 1}/${fragment.servers.size}: $message")
                fragment.currentServerIndex++
                if (fragment.currentServerIndex < fragment.servers.size) {
                    fragment.appendLog("Trying next server...")
                    fragment.runSpeedTestForCurrentServer()
                } else {
                    fragment.appendLog("All servers failed.")
                    if (fragment.stage == 0 && fragment.tvPing.text == fragment.getString(R.string.speed_test_default_speed)) {
                        fragment.tvPing.text = fragment.getString(R.string.speed_test_default_speed)
                        fragment.tvPing.setTextColor(fragment.requireContext().getColor(R.color.positive_1))
                    }
                    fragment.stopTest()
                }
            }
        }
    }
}
