/*
 * Feeds one WebRTC check event into the fragment. Mode 0 ends the run and shows message as an
 * error. Any other mode parses a prefixed event string and updates the fragment only while it is
 * running.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.view.View
import com.valtavo.lib.R

class WebRtcLogTask(val fragment: WebRtcCheckFragment, val message: String, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // The task is skipped once the fragment is detached, because getString and the
                // views need it attached.
                if (!fragment.isAdded) return
                fragment.apply {
                    running = false
                    finished = true
                    progressView.visibility = View.GONE
                    btnCheck.text = getString(R.string.diagnostics_webrtc_start_test)
                    resetUi()
                    layoutResults.visibility = View.GONE
                    layoutError.visibility = View.VISIBLE
                    tvError.text = message
                }
            }

            else -> {
                if (!fragment.isAdded) return
                when {
                    message.startsWith("c:") -> {
                        if (fragment.running) {
                            // Drops the two-character "c:" prefix, so "c:abc" stores "abc".
                            val candidate = message.substring(2)
                            fragment.candidateLines.add(candidate)
                        }
                    }

                    // This is a prefix match, so any text after "e:complete" is ignored.
                    message.startsWith("e:complete") -> {
                        if (fragment.running) fragment.finishWithStatus("complete")
                    }

                    message.startsWith("err:") -> {
                        if (fragment.running) {
                            val errorText = message.removePrefix("err:")
                            fragment.showError(fragment.getString(R.string.webrtc_load_error, errorText))
                        }
                    }
                }
            }
        }
    }
}
