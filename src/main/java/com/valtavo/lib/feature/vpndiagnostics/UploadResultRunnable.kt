/*
 * Handles the end of an upload run on the fragment. A speed of 0.01 Mbps or less counts as a
 * failure and moves on to the next server in the fragment's list, stopping once the list is used
 * up. A higher speed is shown and logged along with the server name, then the test stops and a
 * reset task is posted to the main looper two seconds later.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.os.Handler
import android.os.Looper

class UploadResultRunnable(
    private val speed: Double,
    private val fragment: SpeedTestFragment,
    private val fallbackServer: String,
) : Runnable {
    override fun run() {
        if (speed <= 0.01) {
            fragment.appendLog("Upload failed: speed too low (${speed} Mbps)")
            // Try next server if available
            fragment.currentServerIndex++
            if (fragment.currentServerIndex < fragment.servers.size) {
                fragment.appendLog("Trying next server...")
                fragment.runSpeedTestForCurrentServer()
            } else {
                fragment.appendLog("All servers failed.")
                fragment.stopTest()
            }
        } else {
            fragment.tvUploadSpeed.text = fragment.formatSpeedValue(speed)
            fragment.speedometerView.setSpeed(speed)
            fragment.appendLog("Upload finished: ${fragment.formatSpeedValue(speed)} Mbps")
            val server =
                if (fragment.currentServerIndex < fragment.servers.size) {
                    fragment.servers[fragment.currentServerIndex] as SpeedTestServerFetcher.SpeedTestServer
                } else {
                    null
                }
            // fallbackServer is used when no server exists at the index or its name is null.
            val curServer = server?.name ?: fallbackServer
            fragment.appendLog("Completed on server: $curServer")
            Handler(Looper.getMainLooper()).postDelayed(SpeedTestResetTask(fragment, 1), 2000)
            fragment.stopTest()
        }
    }
}
