/*
 * Runs the download stage of a per-server speed test and, when it finishes, starts the upload
 * stage against the same server URL. Results and done flags live in AtomicReferences shared with
 * the ping and upload callbacks, so all stages of one server attempt read and write the same
 * values. A download error ends the run at once through reportResult, with the stored ping and
 * jitter and no throughput.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.util.Log
import com.valtavo.lib.speedtest.core.config.SpeedtestConfig
import com.valtavo.lib.util.Protocol
import java.util.concurrent.atomic.AtomicReference

internal class ServerDownloadCallback(
    private val checker: VpnProtocolChecker,
    private val downloadMbpsRef: AtomicReference<Double?>,
    private val downloadDoneRef: AtomicReference<Boolean?>,
    private val uploadDoneRef: AtomicReference<Boolean?>,
    private val protocol: Protocol,
    private val speedTestHelper: SpeedTestHelper,
    private val serverUrl: String,
    private val uploadMbpsRef: AtomicReference<Double?>,
    private val actualIp: String?,
    private val ipMatches: Boolean,
    private val message: String?,
    private val expectedIp: String?,
    private val pingValueRef: AtomicReference<Int?>,
    private val pingJitterRef: AtomicReference<Int?>,
    private val callback: (VpnProtocolChecker.ProtocolCheckStatus, String, VpnProtocolChecker.DetailedStatus) -> Unit
) : SpeedTestHelper.SpeedTestCallback {
    
    override fun onPingResult(ping: Int, jitter: Int) {
    }
    
    override fun onDownloadProgress(mbps: Double) {
        // Progress uses a 50 Mbps scale capped at 0.92, so only the finish event reports 1. For
        // example, 23 Mbps gives 0.46 and 80 Mbps gives 0.92.
        val progress = (mbps / 50.0).coerceAtMost(0.92).toFloat()
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.DOWNLOAD, progress)
    }
    
    override fun onDownloadFinished(mbps: Double) {
        downloadMbpsRef.set(mbps)
        downloadDoneRef.set(true)
        
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.DOWNLOAD, 1f)
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.UPLOAD, 0f)
        
        // The upload is skipped once the shared upload flag is already true.
        if (uploadDoneRef.get() != true) {
            val uploadCallback = ServerUploadCallback(
                checker,
                uploadMbpsRef,
                uploadDoneRef,
                protocol,
                actualIp,
                ipMatches,
                message,
                expectedIp,
                pingValueRef,
                pingJitterRef,
                downloadMbpsRef,
                callback
            )
            // A fresh config that runs only the upload test ("U"), with an upload time limit of 3
            // and autoTime off, so the upload is a separate short run.
            val uploadConfig = SpeedtestConfig().clone().apply {
                setTestOrder("U")
                uploadMaxTime = 3
                autoTime = false
            }
            val uploadTestPoint = SpeedTestHelper.createTestPoint(serverUrl)
            speedTestHelper.runTest(uploadTestPoint, uploadConfig, uploadCallback)
        }
    }
    
    override fun onUploadProgress(mbps: Double) {
    }
    
    override fun onUploadFinished(mbps: Double) {
    }
    
    override fun onError(error: String) {
        Log.e("VpnDiagnostics", "trySpeedTestWithServer: Download error - $error")
        // Setting the shared download flag stops a later ping result in ServerPingCallback from
        // launching another download.
        downloadDoneRef.set(true)
        checker.reportResult(
            protocol, actualIp, ipMatches, message, expectedIp,
            pingValueRef.get(),
            pingJitterRef.get(),
            null, null,
            callback,
            downloadError = error
        )
    }
}
