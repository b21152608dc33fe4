/*
 * Each call builds a new dependency from the presenter's context: kind 0 gives a DiagnosticsCache,
 * and any other kind gives a ServiceChecker.
 */
package com.valtavo.lib.feature.vpndiagnostics

class DependencyFactory(
    private val presenter: VpnDiagnosticsPresenterImpl,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any {
        val context = presenter.context
        return when (kind) {
            0 -> DiagnosticsCache(context)
            else -> ServiceChecker()
        }
    }

}
