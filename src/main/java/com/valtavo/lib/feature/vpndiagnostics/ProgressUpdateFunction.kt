/*
 * Receives per-protocol progress callbacks from a diagnostics run. It maps the protocol index to a
 * Protocol, turns the step progress into overall progress with DiagnosticsProgressCalculator, and
 * passes the result to the presenter's view.
 */
package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.util.Protocol

class ProgressUpdateFunction(
    private val presenter: VpnDiagnosticsPresenterImpl,
    private val slot: Int,
) : (Int, DiagnosticsProgressPhase, Int) -> Unit {
    override fun invoke(
        progress: Int,
        phase: DiagnosticsProgressPhase,
        protocolIndex: Int,
    ) {
        // Callbacks are dropped once the view is detached or a newer run has replaced the one this
        // instance was built for.
        if (!presenter.isViewAttached() || slot != presenter.currentRunId) {
            return
        }
        val protocol =
            when (protocolIndex) {
                0 -> {
                    Protocol.OPENVPN
                }

                1 -> {
                    Protocol.SS
                }

                else -> {
                    Protocol.WG
                }
            }
        val overallProgress =
            DiagnosticsProgressCalculator.calculate(
                presenter.protocolCount,
                protocolIndex,
                progress,
            )
        presenter.view.updateProgress(overallProgress, phase, protocol)
    }

}
