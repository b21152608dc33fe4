package com.valtavo.lib.feature.vpndiagnostics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** All services at once; each result goes to [progress] as soon as it is known. */
internal class AllServicesCheck(
    private val services: List<ServiceChecker.Service>,
    private val checker: ServiceChecker,
    private val progress: ServiceProgressCallback,
) : suspend (CoroutineScope) -> List<ServiceChecker.ServiceResult> {
    override suspend fun invoke(scope: CoroutineScope): List<ServiceChecker.ServiceResult> =
        services.map { service ->
            scope.async(Dispatchers.IO) {
                SingleServiceCheck(service, checker).invoke(this).also { progress(it) }
            }
        }.awaitAll()
}
