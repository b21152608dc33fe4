package com.valtavo.lib.feature.vpndiagnostics

import java.util.concurrent.atomic.AtomicReference

/** Counts a finished service check, shows it, and shows the totals once every service is done (main thread). */
internal class ServiceProgressCallback(
    private val passed: AtomicReference<Int?>,
    private val failed: AtomicReference<Int?>,
    private val presenter: VpnDiagnosticsPresenterImpl,
    private val fragment: VpnDiagnosticsFragment,
    private val services: List<ServiceChecker.Service>,
    private val mode: Int,
) : (ServiceChecker.ServiceResult) -> Unit {
    override fun invoke(result: ServiceChecker.ServiceResult) {
        presenter.handler.post {
            val counter = if (result.ok) passed else failed
            counter.set((counter.get() ?: 0) + 1)
            if (!presenter.isViewAttached) return@post
            fragment.serviceResults[result.service.name] = result
            fragment.applyServiceFilter()
            val done = (passed.get() ?: 0) + (failed.get() ?: 0)
            if (done == services.size) fragment.showServicesResult(passed.get() ?: 0, services.size, failed.get() ?: 0)
        }
    }
}
