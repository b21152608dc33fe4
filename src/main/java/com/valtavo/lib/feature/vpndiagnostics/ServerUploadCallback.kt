/*
 * Handles the upload stage, the last step of a per-server speed test. Both of its active paths end
 * the run through the checker's reportResult. On finish it reports ping, jitter, download and
 * upload from the shared references. On error it reports the same values with upload null and the
 * error text as uploadError.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.util.Log
import com.valtavo.lib.util.Protocol
import java.util.concurrent.atomic.AtomicReference

internal class ServerUploadCallback(
    private val checker: VpnProtocolChecker,
    private val uploadMbpsRef: AtomicReference<Double?>,
    private val uploadDoneRef: AtomicReference<Boolean?>,
    private val protocol: Protocol,
    private val actualIp: String?,
    private val ipMatches: Boolean,
    private val message: String?,
    private val expectedIp: String?,
    private val pingValueRef: AtomicReference<Int?>,
    private val pingJitterRef: AtomicReference<Int?>,
    private val downloadMbpsRef: AtomicReference<Double?>,
    private val callback: (VpnProtocolChecker.ProtocolCheckStatus, String, VpnProtocolChecker.DetailedStatus) -> Unit
) : SpeedTestHelper.SpeedTestCallback {
    
    override fun onPingResult(ping: Int, jitter: Int) {
    }
    
    override fun onDownloadProgress(mbps: Double) {
    }
    
    override fun onDownloadFinished(mbps: Double) {
    }
    
    override fun onUploadProgress(mbps: Double) {
        // Upload uses a 25 Mbps scale, half the download one, and is capped at 0.92. For example,
        // 10 Mbps gives 0.4 and 30 Mbps gives 0.92.
        val progress = (mbps / 25.0).coerceAtMost(0.92).toFloat()
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.UPLOAD, progress)
    }
    
    override fun onUploadFinished(mbps: Double) {
        // The value is stored first, so the reference read passed to reportResult below carries
        // this result.
        uploadMbpsRef.set(mbps)
        uploadDoneRef.set(true)
        
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.UPLOAD, 1f)
        
        checker.reportResult(
            protocol, actualIp, ipMatches, message, expectedIp,
            pingValueRef.get(),
            pingJitterRef.get(),
            downloadMbpsRef.get(),
            uploadMbpsRef.get(),
            callback
        )
    }
    
    override fun onError(error: String) {
        Log.e("VpnDiagnostics", "trySpeedTestWithServer: Upload error - $error")
        // The stored download speed is still reported, so a run whose upload failed keeps its
        // measured download.
        uploadDoneRef.set(true)
        checker.reportResult(
            protocol, actualIp, ipMatches, message, expectedIp,
            pingValueRef.get(),
            pingJitterRef.get(),
            downloadMbpsRef.get(), null,
            callback,
            uploadError = error
        )
    }
}
