/*
 * Checks whether one user-entered website is reachable by wrapping its host in a single ad hoc
 * service and running the service checker on the IO dispatcher. The result, or false on any
 * failure or unusable input, is shown on the view after its website status is reset.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WebsiteCheckJob(
    private val website: String,
    private val presenter: VpnDiagnosticsPresenterImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val host = try {
                java.net.URI(website).host ?: ""
            } catch (_: Throwable) { "" }
            // URI parsing gives no host for input without a scheme, such as "example.com/page";
            // the fallback strips any http(s) prefix and path, giving "example.com".
            val cleanHost = if (host.isBlank()) website.removePrefix("https://").removePrefix("http://").substringBefore("/").trim() else host
            if (cleanHost.isBlank()) {
                (presenter.view as VpnDiagnosticsView).resetWebsiteStatus()
                (presenter.view as VpnDiagnosticsView).showWebsiteResult(website, false)
                return
            }
            val service = com.valtavo.lib.feature.vpndiagnostics.ServiceChecker.Service(1, cleanHost, cleanHost, "\ud83d\udd0d")
            val serviceChecker = presenter.serviceChecker.value
            // Only the second element of the checker's result pair is kept, and it becomes the
            // result shown for the website.
            val (_, ok) = withContext(Dispatchers.IO, SingleServiceCheck(service, serviceChecker))
            if (presenter.isViewAttached) {
                (presenter.view as VpnDiagnosticsView).resetWebsiteStatus()
                (presenter.view as VpnDiagnosticsView).showWebsiteResult(website, ok)
            }
        } catch (e: Exception) {
            Log.e("VpnDiagnostics", "onCheckWebsiteClicked: Website check failed", e)
            if (presenter.isViewAttached) {
                (presenter.view as VpnDiagnosticsView).resetWebsiteStatus()
                (presenter.view as VpnDiagnosticsView).showWebsiteResult(website, false)
            }
        }
    }
}
