package com.valtavo.lib.feature.vpndiagnostics

class SpeedTestProgressTask(val fragment: SpeedTestFragment, val speed: Double, val mode: Int) : Runnable {

    // Builds the download-finished task.
    constructor(speed: Double, fragment: SpeedTestFragment) : this(fragment, speed, 2)

    override fun run() {
        when (mode) {
            0 -> {
                fragment.tvDownloadSpeed.text = "${fragment.formatSpeedValue(speed)}"
                fragment.speedometerView.setSpeed(speed)
                fragment.log("Download progress: ${fragment.formatSpeedValue(speed)} Mbps")
            }

            1 -> {
                fragment.tvUploadSpeed.text = "${fragment.formatSpeedValue(speed)}"
                fragment.speedometerView.setSpeed(speed)
                fragment.log("Upload progress: ${fragment.formatSpeedValue(speed)} Mbps")
            }

            else -> {
                if (speed <= 0.01) {
                    fragment.log("Download failed: speed too low ($speed Mbps)")
                    fragment.serverIndex++
                    if (fragment.serverIndex < fragment.servers.size) {
                        fragment.log("Trying next server...")
                        fragment.runSpeedTestForCurrentServer()
                    } else {
                        fragment.log("All servers failed.")
                        fragment.stopTest()
                    }
                } else {
                    fragment.tvDownloadSpeed.text = "${fragment.formatSpeedValue(speed)}"
                    fragment.speedometerView.setSpeed(speed)
                    fragment.log("Download finished: ${fragment.formatSpeedValue(speed)} Mbps")
                }
            }
        }
    }
}
