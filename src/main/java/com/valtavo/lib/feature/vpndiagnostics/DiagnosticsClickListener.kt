/*
 * Routes clicks from the diagnostics screens to one of four actions chosen by the integer mode.
 * Mode 0 toggles a speed test on a SpeedTestFragment: a running test is stopped; otherwise the
 * readouts are reset, the fragment is marked running and the server fetcher is asked for servers,
 * which its callback hands to onServersFetched. Modes 1 and 2 pass true or false to the fragment's
 * setTestMode. Any other mode starts a WebRTC check on a WebRtcCheckFragment: it requires an
 * active VPN session, clears the previous run's state, arms a 25-second timeout on the fragment's
 * handler and loads the test page on the fragment's executor.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.view.View
import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.feature.base.BaseFragment

/**
 * The mode decides which fragment type the cast expects: modes 0 to 2 cast to SpeedTestFragment
 * and every other value to WebRtcCheckFragment, so a fragment of the other type makes the cast
 * throw ClassCastException.
 */
class DiagnosticsClickListener(val fragment: BaseFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val fragment = this.fragment as SpeedTestFragment
                // The start button also acts as cancel: while a test runs, a click stops it
                // instead of starting another.
                if (fragment.isRunning) {
                    fragment.stopTest()
                } else {
                    if (fragment.isRunning) {
                        fragment.appendLog("Test already running")
                        return
                    }
                    // When Librespeed is selected, a null or empty base URL shows a hint and
                    // returns before any state changes, so the test is never marked running.
                    if (fragment.useLibrespeed() && fragment.getLibrespeedBase().isNullOrEmpty()) {
                        fragment.showMessage(fragment.requireActivity(), R.string.fill_api_base)
                        return
                    }
                    // Running is set before the servers are fetched, so a click during the fetch
                    // takes the stopTest branch.
                    fragment.isRunning = true
                    fragment.btnStartTest.text = fragment.getString(R.string.speed_test_cancel)
                    fragment.btnStartTest.isEnabled = true
                    fragment.speedometerView.reset()
                    fragment.tvPing.text = fragment.getString(R.string.speed_test_default_speed)
                    fragment.tvJitter.text = fragment.getString(R.string.speed_test_default_speed)
                    fragment.tvDownloadSpeed.text = fragment.getString(R.string.speed_test_default_speed)
                    fragment.tvUploadSpeed.text = fragment.getString(R.string.speed_test_default_speed)
                    // Stage and server index go back to 0 so nothing from an earlier run carries
                    // into this one.
                    fragment.stage = 0
                    fragment.appendLog("Starting speed test (" + (if (fragment.useLibrespeed()) "Librespeed" else "Ookla") + ")...")

                    // For Ookla, apiBase stays null; the log in that branch names the public
                    // speedtest.net server list.
                    val apiBase = if (fragment.useLibrespeed()) fragment.getLibrespeedBase() else null
                    if (fragment.useLibrespeed()) {
                        fragment.appendLog("Librespeed base: $apiBase")
                    } else {
                        fragment.appendLog("Using public speedtest.net server list")
                    }
                    fragment.currentServerIndex = 0
                    fragment.serverFetcher.fetchServers(apiBase) { servers -> fragment.onServersFetched(servers) }
                }
            }

            1 -> {
                (fragment as SpeedTestFragment).setTestMode(true)
            }

            2 -> {
                (fragment as SpeedTestFragment).setTestMode(false)
            }

            else -> {
                val fragment = fragment as WebRtcCheckFragment
                val vpnSessionActive = App.vpnSessionActive
                // Without an active VPN session a message is shown and no fragment state is
                // touched.
                if (!vpnSessionActive) {
                    fragment.showMessage(fragment.requireActivity(), R.string.show_ad_loading)
                    return
                }
                // A click while a check is already running is ignored.
                if (fragment.running) return

                val requestTimeoutRunnable = fragment.checkTimeoutTask
                val handler = fragment.handler

                if (!vpnSessionActive) {
                    fragment.showMessage(fragment.requireActivity(), R.string.show_ad_loading)
                    fragment.resetUi()
                    return
                }

                // Candidate lines and publicIp are cleared so the result task only sees data
                // gathered during this run.
                fragment.running = true
                fragment.finished = false
                fragment.candidateLines.clear()
                fragment.publicIp = null

                fragment.apply {
                    webView.stopLoading()
                    webView.loadUrl("about:blank")
                    handler.removeCallbacks(fragment.retryTask)
                    layoutResults.visibility = View.GONE
                    layoutError.visibility = View.GONE
                    ivStatus.visibility = View.GONE
                    progressView.visibility = View.VISIBLE
                    // The button shows the stop label but stays disabled until the result task
                    // resets it.
                    btnCheck.isEnabled = false
                    btnCheck.text = getString(R.string.diagnostics_webrtc_stop_test)
                    // Both timeouts are removed before checkTimeoutTask is posted for 25000 ms, so
                    // this click leaves exactly one pending check timeout.
                    handler.removeCallbacks(requestTimeoutRunnable)
                    handler.removeCallbacks(fragment.timeoutRunnable)
                    handler.postDelayed(requestTimeoutRunnable, 25000)
                }

                // Loading the test page runs on testExecutor rather than in the click callback.
                fragment.testExecutor.execute { fragment.loadTestPage() }
            }
        }
    }
}
