package com.valtavo.lib.feature.vpndiagnostics

/** Hands a measured speed to the callback: 2 download progress, 1 download finished, 0 upload progress. */
class SpeedProgressUpdate(
    private val callback: SpeedTestHelper.SpeedTestCallback,
    private val mbps: Double,
    private val measureType: Int,
) : Runnable {
    override fun run() {
        when (measureType) {
            2 -> callback.onDownloadProgress(mbps)
            1 -> callback.onDownloadFinished(mbps)
            else -> callback.onUploadProgress(mbps)
        }
    }
}
