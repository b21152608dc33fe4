/*
 * Ends a diagnostic run after a second IP lookup. The final OK or FAILED status depends only on
 * whether the retried IP matches the expected one. That status is combined with speed figures
 * gathered earlier into a DetailedStatus and a one-line summary for the callback. The shared speed
 * helper is reset before anything is reported.
 */
package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.util.Protocol

internal class RetryIpCheckCallback(
    private val checker: VpnProtocolChecker,
    private val expectedIp: String?,
    protocol: Protocol,
    private val testServerId: Int?,
    private val pingMs: Int?,
    private val downloadMbps: Double?,
    private val uploadMbps: Double?,
    private val downloadError: String?,
    private val uploadError: String?,
    private val callback: (VpnProtocolChecker.ProtocolCheckStatus, String, VpnProtocolChecker.DetailedStatus) -> Unit
) : IpCheckerHelper.IpCheckCallback {
    
    override fun onResult(retryIpResult: String?, retryError: String?) {
        // A lookup error or a null IP counts as a mismatch, so the run ends FAILED.
        val retryMatch = if (retryError == null && retryIpResult != null) {
            checker.ipHelper.ipsMatch(expectedIp, retryIpResult)
        } else {
            false
        }
        
        val detailedStatusMessage = if (retryMatch) "OK" else "FAILED"
        
        checker.helper.reset()
        
        // connectionStatus is always "OK" here; only ipOutcome reflects the retry.
        val detailedStatus = VpnProtocolChecker.DetailedStatus(
            connectionStatus = "OK",
            ipOutcome = detailedStatusMessage,
            speedTestServerId = testServerId,
            pingMs = pingMs,
            downloadMbps = downloadMbps,
            uploadMbps = uploadMbps,
            downloadError = downloadError,
            uploadError = uploadError
        )
        
        // Each measurement adds a part only when present. A missing value falls back to its error
        // text, and if both are null the part is left out. Example: ping 40, download 12.345,
        // upload null with error "timeout" gives "Ping: 40ms, Download: 12.35Mbps, Upload failed:
        // timeout". String.format uses the default locale, so the decimal separator can be a
        // comma.
        val speedParts = mutableListOf<String>()
        if (pingMs != null) speedParts.add("Ping: ${pingMs}ms")
        if (downloadMbps != null) {
            speedParts.add("Download: ${String.format("%.2f", downloadMbps)}Mbps")
        } else if (downloadError != null) {
            speedParts.add("Download failed: $downloadError")
        }
        if (uploadMbps != null) {
            speedParts.add("Upload: ${String.format("%.2f", uploadMbps)}Mbps")
        } else if (uploadError != null) {
            speedParts.add("Upload failed: $uploadError")
        }
        val speedResultMessage = if (speedParts.isNotEmpty()) {
            speedParts.joinToString(", ")
        } else {
            ""
        }
        // The speed summary is appended after " | " only when it is non-empty. With no
        // measurements the message is just "IP check OK (retry)" or "IP check failed (retry)".
        val finalMessage = if (retryMatch) {
            val baseMessage = "IP check OK (retry)"
            baseMessage + if (speedResultMessage.isNotEmpty()) " | $speedResultMessage" else ""
        } else {
            val baseMessage = "IP check failed (retry)"
            baseMessage + if (speedResultMessage.isNotEmpty()) " | $speedResultMessage" else ""
        }
        
        val status = if (retryMatch) VpnProtocolChecker.ProtocolCheckStatus.OK else VpnProtocolChecker.ProtocolCheckStatus.FAILED
        callback(status, finalMessage, detailedStatus)
    }
}
