/*
 * Handles the ping stage for one server from the fetched list, the first link in the ping,
 * download, upload chain. On a ping result it stores ping and jitter in shared references and
 * starts the download test on the same server. The ServerDownloadCallback it uses carries all the
 * shared state forward. On a ping error it hands the same list back to the checker with attempt +
 * 1, and trySpeedTestServers decides what comes next.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.util.Log
import com.valtavo.lib.speedtest.core.config.SpeedtestConfig
import com.valtavo.lib.speedtest.core.serverSelector.TestPoint
import com.valtavo.lib.util.Protocol
import java.util.concurrent.atomic.AtomicReference

internal class ServerPingCallback(
    private val pingValueRef: AtomicReference<Int?>,
    private val pingJitterRef: AtomicReference<Int?>,
    private val pingDoneRef: AtomicReference<Boolean?>,
    private val checker: VpnProtocolChecker,
    private val downloadDoneRef: AtomicReference<Boolean?>,
    private val protocol: Protocol,
    private val speedTestHelper: SpeedTestHelper,
    private val serverUrl: String,
    private val downloadMbpsRef: AtomicReference<Double?>,
    private val uploadDoneRef: AtomicReference<Boolean?>,
    private val uploadMbpsRef: AtomicReference<Double?>,
    private val actualIp: String?,
    private val ipMatches: Boolean,
    private val message: String?,
    private val expectedIp: String?,
    private val callback: (VpnProtocolChecker.ProtocolCheckStatus, String, VpnProtocolChecker.DetailedStatus) -> Unit,
    private val attempt: Int,
    private val servers: List<TestPoint>
) : SpeedTestHelper.SpeedTestCallback {
    
    override fun onPingResult(ping: Int, jitter: Int) {
        pingValueRef.set(ping)
        pingJitterRef.set(jitter)
        pingDoneRef.set(true)
        
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.PING, 1f)
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.DOWNLOAD, 0f)
        
        // The download starts only while the shared download flag is not true, so a ping result
        // arriving after the download has ended does not start it again.
        if (downloadDoneRef.get() != true) {
            val downloadCallback = ServerDownloadCallback(
                checker,
                downloadMbpsRef,
                downloadDoneRef,
                uploadDoneRef,
                protocol,
                speedTestHelper,
                serverUrl,
                uploadMbpsRef,
                actualIp,
                ipMatches,
                message,
                expectedIp,
                pingValueRef,
                pingJitterRef,
                callback
            )
            // A fresh config that runs only the download test ("D"), with a download time limit of
            // 3 and autoTime off.
            val downloadConfig = SpeedtestConfig().clone().apply {
                setTestOrder("D")
                downloadMaxTime = 3
                autoTime = false
            }
            val downloadTestPoint = SpeedTestHelper.createTestPoint(serverUrl)
            speedTestHelper.runTest(downloadTestPoint, downloadConfig, downloadCallback)
        }
    }
    
    override fun onDownloadProgress(mbps: Double) {
    }
    
    override fun onDownloadFinished(mbps: Double) {
    }
    
    override fun onUploadProgress(mbps: Double) {
    }
    
    override fun onUploadFinished(mbps: Double) {
    }
    
    override fun onError(error: String) {
        Log.e("VpnDiagnostics", "trySpeedTestWithServer: Ping error - $error for server=$serverUrl")
        pingDoneRef.set(true)
        // PING progress drops back to 0 before control passes to the next attempt.
        checker.progressConfig?.reporter?.reportProgress(DiagnosticsProgressPhase.PING, 0f)
        checker.trySpeedTestServers(
            servers, attempt + 1, speedTestHelper,
            protocol, actualIp, ipMatches, message,
            expectedIp,
            callback
        )
    }
}
