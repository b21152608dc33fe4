package com.valtavo.lib.feature.vpndiagnostics

/** Hands the measured ping and jitter to the callback. */
class PingResultUpdate(
    private val callback: SpeedTestHelper.SpeedTestCallback,
    private val pingMs: Int,
    private val jitterMs: Int,
    private val mode: Int,
) : Runnable {
    override fun run() {
        callback.onPingResult(pingMs, jitterMs)
    }
}
