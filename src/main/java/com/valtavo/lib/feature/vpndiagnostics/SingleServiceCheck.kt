package com.valtavo.lib.feature.vpndiagnostics

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

/** One service: reachable when its host answers over HTTP at all (any status below 500). */
internal class SingleServiceCheck(
    private val service: ServiceChecker.Service,
    private val checker: ServiceChecker,
) : suspend (CoroutineScope) -> ServiceChecker.ServiceResult {
    override suspend fun invoke(scope: CoroutineScope): ServiceChecker.ServiceResult {
        val ok = try {
            val request = Request.Builder().url(String.format(ServiceChecker.urlTemplate, service.host)).head().build()
            checker.client.newCall(request).execute().use { it.code < 500 }
        } catch (e: Exception) {
            false
        }
        return ServiceChecker.ServiceResult(service, ok)
    }
}
