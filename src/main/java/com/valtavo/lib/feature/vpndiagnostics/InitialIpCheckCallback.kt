/*
 * Takes the first public IP lookup after connecting, compares it with the expected server IP, and
 * hands the outcome to the checker's finishIpCheck, which carries the diagnostic on. IP_CHECK
 * progress goes to half when the lookup arrives and to complete on both branches. SPEED_PREPARE
 * then opens at zero.
 */
package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.util.Protocol

internal class InitialIpCheckCallback(
    private val checker: VpnProtocolChecker,
    private val protocol: Protocol,
    private val expectedIp: String?,
    private val callback: (VpnProtocolChecker.ProtocolCheckStatus, String, VpnProtocolChecker.DetailedStatus) -> Unit
) : IpCheckerHelper.IpCheckCallback {
    
    override fun onResult(ipResult: String?, error: String?) {
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.IP_CHECK, 0.5f)
        
        // A non-null error or a null IP counts as failure. Failure does not end the run: it passes
        // a null IP and ipMatches false to finishIpCheck.
        if (error == null && ipResult != null) {
            val match = checker.ipHelper.ipsMatch(expectedIp, ipResult)
            val message = if (match) "Connection successful, IP matches server" else "Connection successful, but IP mismatch"
            checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.IP_CHECK, 1f)
            checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.SPEED_PREPARE, 0f)
            checker.finishIpCheck(protocol, ipResult, match, message, expectedIp, callback)
        } else {
            checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.IP_CHECK, 1f)
            checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.SPEED_PREPARE, 0f)
            checker.finishIpCheck(protocol, null, false, "Initial IP check failed, will retry", expectedIp, callback)
        }
    }
}
