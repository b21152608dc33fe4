/*
 * Turns the result of a ping-only speed test into the final diagnostic report through the
 * checker's reportResult. A ping result is reported with download and upload left null and a fixed
 * download error. A ping error is reported with no measurements and the error text as the download
 * error.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.util.Log
import com.valtavo.lib.util.Protocol

internal class CloudflarePingCallback(
    private val checker: VpnProtocolChecker,
    private val protocol: Protocol,
    private val actualIp: String?,
    private val ipMatches: Boolean,
    private val message: String?,
    private val expectedIp: String?,
    private val callback: (VpnProtocolChecker.ProtocolCheckStatus, String, VpnProtocolChecker.DetailedStatus) -> Unit
) : SpeedTestHelper.SpeedTestCallback {
    
    override fun onPingResult(ping: Int, jitter: Int) {
        // The PING phase is set to complete before reporting, because no download or upload phase
        // follows this ping.
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.PING, 1f)
        checker.reportResult(
            protocol, actualIp, ipMatches, message, expectedIp, ping, jitter, null, null, callback,
            downloadError = "No speed test server available"
        )
    }
    
    override fun onDownloadProgress(mbps: Double) {}
    override fun onDownloadFinished(mbps: Double) {}
    override fun onUploadProgress(mbps: Double) {}
    override fun onUploadFinished(mbps: Double) {}
    
    override fun onError(error: String) {
        Log.e("VpnDiagnostics", "tryCloudflareFallback: Cloudflare ping error - $error")
        checker.reportResult(protocol, actualIp, ipMatches, message, expectedIp, null, null, null, null, callback, downloadError = error)
    }
}
