/*
 * Runs a batch of service checks in a child coroutine scope, with a progress callback that shares
 * the caller's passed and failed counters with the presenter and fragment. On any exception it
 * logs the error and, if the view is attached, shows the fragment the counts reached so far
 * against the total.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.util.Log
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal class ServicesCheckJob(
    private val presenter: VpnDiagnosticsPresenterImpl,
    private val services: List<ServiceChecker.Service>,
    private val fragment: VpnDiagnosticsFragment,
    private val passedCount: AtomicReference<Int?>,
    private val failedCount: AtomicReference<Int?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val serviceChecker = presenter.serviceChecker.value
            val progressCallback = ServiceProgressCallback(
                passedCount,
                failedCount,
                presenter,
                fragment,
                services,
                0
            )
            
            // Run service checks
            coroutineScope(
                AllServicesCheck(services, serviceChecker, progressCallback)
            )
        } catch (e: Exception) {
            Log.e("VpnDiagnostics", "Error checking services", e)
            if (presenter.isViewAttached) {
                // Both counters must hold non-null values by now, or the !! calls throw.
                fragment.showServicesResult(passedCount.get()!!, services.size, failedCount.get()!!)
            }
        }
    }
}
