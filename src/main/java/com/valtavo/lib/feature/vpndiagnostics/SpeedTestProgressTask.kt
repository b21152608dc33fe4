/*
 * Pushes one speed value into the fragment's views by mode. Mode 0 shows download progress, mode 1
 * shows upload progress, and any other mode shows a finished download. The secondary constructor
 * gives mode 2. A finished download with a near-zero speed is treated as a failed server.
 */
package com.valtavo.lib.feature.vpndiagnostics

class SpeedTestProgressTask(val fragment: SpeedTestFragment, val speed: Double, val mode: Int) : Runnable {

    // Builds the download-finished task.
    constructor(speed: Double, fragment: SpeedTestFragment) : this(fragment, speed, 2)

    override fun run() {
        when (mode) {
            0 -> {
                fragment.tvDownloadSpeed.text = "${fragment.formatSpeedValue(speed)}"
                fragment.speedometerView.setSpeed(speed)
                fragment.appendLog("Download progress: ${fragment.formatSpeedValue(speed)} Mbps")
            }

            1 -> {
                fragment.tvUploadSpeed.text = "${fragment.formatSpeedValue(speed)}"
                fragment.speedometerView.setSpeed(speed)
                fragment.appendLog("Upload progress: ${fragment.formatSpeedValue(speed)} Mbps")
            }

            else -> {
                // Speeds at or below 0.01 Mbps count as a failure. For example, 0.01 advances
                // currentServerIndex and retries the test, while 0.02 is shown as the final
                // result.
                if (speed <= 0.01) {
                    fragment.appendLog("Download failed: speed too low ($speed Mbps)")
                    fragment.currentServerIndex++
                    if (fragment.currentServerIndex < fragment.servers.size) {
                        fragment.appendLog("Trying next server...")
                        fragment.runSpeedTestForCurrentServer()
                    } else {
                        fragment.appendLog("All servers failed.")
                        fragment.stopTest()
                    }
                } else {
                    fragment.tvDownloadSpeed.text = "${fragment.formatSpeedValue(speed)}"
                    fragment.speedometerView.setSpeed(speed)
                    fragment.appendLog("Download finished: ${fragment.formatSpeedValue(speed)} Mbps")
                }
            }
        }
    }
}
