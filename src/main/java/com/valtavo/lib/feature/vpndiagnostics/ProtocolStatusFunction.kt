/*
 * Handles each protocol status report from a diagnostics run for the presenter. Reports are
 * ignored if the view is detached or the run id is stale. A CHECKING status records the protocol
 * and shows it. Every other status goes to handleProtocolResult, which shares one attempts counter
 * across calls.
 */
package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.util.Protocol

import kotlin.jvm.internal.Ref

class ProtocolStatusFunction(
    private val presenter: VpnDiagnosticsPresenterImpl,
    private val slot: Int,
    private val attempts: Ref.IntRef,
) : Function4<Protocol, VpnProtocolChecker.ProtocolCheckStatus, String?, VpnProtocolChecker.DetailedStatus?, Unit> {
    override fun invoke(
        protocol: Protocol,
        status: VpnProtocolChecker.ProtocolCheckStatus,
        statusText: String?,
        detailedStatus: VpnProtocolChecker.DetailedStatus?,
    ) {
        status.toString()
        if (!presenter.isViewAttached() || slot != presenter.currentRunId) {
            return
        }
        if (status == VpnProtocolChecker.ProtocolCheckStatus.CHECKING) {
            presenter.currentProtocol = protocol
            presenter.onCheckingProtocol()
            presenter.view.showProtocolResult(protocol, status, statusText, detailedStatus, null)
            return
        }
        // For OK, the bar is first filled to 100 so the finished state can be seen, and the result
        // is handled 180 ms later on the presenter's handler. Any other final status is handled at
        // once.
        if (status === VpnProtocolChecker.ProtocolCheckStatus.OK) {
            presenter.view.updateProgress(100, DiagnosticsProgressPhase.UPLOAD, protocol)
            presenter.handler.postDelayed({
                VpnDiagnosticsPresenterImpl.handleProtocolResult(
                    presenter,
                    slot,
                    protocol,
                    detailedStatus,
                    status,
                    attempts,
                    statusText,
                )
            }, 180L)
        } else {
            VpnDiagnosticsPresenterImpl.handleProtocolResult(
                presenter,
                slot,
                protocol,
                detailedStatus,
                status,
                attempts,
                statusText,
            )
        }
    }

}
