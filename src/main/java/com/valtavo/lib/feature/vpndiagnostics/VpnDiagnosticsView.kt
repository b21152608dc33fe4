/*
 * Declares the display operations for VPN diagnostics: overall status, per-protocol check results
 * with an optional average round-trip time, per-service and per-website outcomes, progress by
 * phase, and loading, error, completion and reset states.
 */
package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.feature.base.BaseView
import com.valtavo.lib.util.Protocol

interface VpnDiagnosticsView : BaseView {
    fun showStatus(status: String)
    fun showProtocolResult(
        protocol: Protocol,
        protocolCheckStatus: VpnProtocolChecker.ProtocolCheckStatus,
        statusText: String?,
        detailedStatus: VpnProtocolChecker.DetailedStatus?,
        avgRtt: Float?
    )
    fun showServiceResults(results: Map<String, Any>)
    fun setButtonEnabled(enabled: Boolean)
    fun setChecking(isChecking: Boolean)
    fun setProtocolChecking(isChecking: Boolean, protocol: Protocol = Protocol.SS)
    fun showLoading()
    fun hideLoading()
    fun showError(message: String)
    /**
     * The protocol argument defaults to null, so callers can report progress without naming a
     * protocol.
     */
    fun updateProgress(progress: Int, phase: DiagnosticsProgressPhase, protocol: Protocol? = null)
    fun showCompletion()
    fun resetView()
    fun showWebsiteResult(website: String, success: Boolean)
    fun resetWebsiteStatus()
}
