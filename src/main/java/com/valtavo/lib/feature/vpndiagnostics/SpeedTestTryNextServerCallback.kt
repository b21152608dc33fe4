package com.valtavo.lib.feature.vpndiagnostics

/**
 * Speed test screen's callback for one server: shows the values as they come and, on an error or a speed too low,
 * moves on to the next server. Callbacks of a run that was replaced or stopped are dropped.
 */
class SpeedTestTryNextServerCallback(
    private val fragment: SpeedTestFragment,
    private val serverName: String,
) : SpeedTestHelper.SpeedTestCallback {
    /** Last upload speed seen; the final one of an Ookla run. */
    var uploadMbps = 0.0

    private fun post(task: Runnable) {
        if (fragment.currentCallback === this) fragment.handler.post(task)
    }

    override fun onPingResult(ping: Int, jitter: Int) {
        if (fragment.currentCallback !== this) return
        fragment.stage = 1
        fragment.tvPing.text = ping.toString()
        fragment.tvJitter.text = jitter.toString()
        fragment.appendLog("Ping: $ping ms, jitter: $jitter ms")
    }

    override fun onDownloadProgress(mbps: Double) = post(SpeedTestProgressTask(fragment, mbps, 0))

    override fun onDownloadFinished(mbps: Double) {
        if (fragment.currentCallback === this) fragment.stage = 2
        post(SpeedTestProgressTask(mbps, fragment))
    }

    override fun onUploadProgress(mbps: Double) {
        uploadMbps = mbps
        post(SpeedTestProgressTask(fragment, mbps, 1))
    }

    override fun onUploadFinished(mbps: Double) = post(UploadResultRunnable(mbps, fragment, serverName))

    override fun onError(error: String) = post(SpeedTestLogTask(fragment, error, 1))
}
