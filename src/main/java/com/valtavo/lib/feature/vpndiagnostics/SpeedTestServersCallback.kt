/*
 * Receives the candidate speed test servers after the IP check and either starts testing them or
 * ends the run. A non-empty list starts the ping, download, upload chain at attempt 0 with a new
 * SpeedTestHelper. An empty list or a fetch error reports the IP outcome with no measurements.
 * SPEED_PREPARE is marked complete on every path.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.util.Log
import com.valtavo.lib.speedtest.core.serverSelector.TestPoint
import com.valtavo.lib.util.Protocol

internal class SpeedTestServersCallback(
    private val checker: VpnProtocolChecker,
    private val protocol: Protocol,
    private val actualIp: String?,
    private val ipMatches: Boolean,
    private val message: String?,
    private val expectedIp: String?,
    private val callback: (VpnProtocolChecker.ProtocolCheckStatus, String, VpnProtocolChecker.DetailedStatus) -> Unit
) : SpeedTestServerFetcher.ServerFetchCallback {
    
    override fun onServersFetched(servers: List<TestPoint>) {
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.SPEED_PREPARE, 1f)
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.PING, 0f)
        
        // An empty list is reported with no error text. It differs from a fetch error only in the
        // missing downloadError.
        if (servers.isEmpty()) {
            checker.reportResult(
                protocol, actualIp, ipMatches, message, expectedIp,
                null, null, null, null,
                callback
            )
        } else {
            val helper = SpeedTestHelper()
            checker.trySpeedTestServers(
                servers, 0, helper,
                protocol, actualIp, ipMatches, message,
                expectedIp,
                callback
            )
        }
    }
    
    override fun onError(error: String) {
        Log.e("VpnDiagnostics", "runSpeedTestAfterIpCheck: Error fetching speed test servers - $error")
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.SPEED_PREPARE, 1f)
        
        // The fetch error travels in the downloadError slot, for example "timeout" becomes "Server
        // fetch failed: timeout".
        val errorLabel = "Server fetch failed: $error"
        checker.reportResult(
            protocol, actualIp, ipMatches, message, expectedIp,
            null, null, null, null,
            callback,
            downloadError = errorLabel
        )
    }
}
