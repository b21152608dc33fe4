package com.valtavo.lib.feature.vpndiagnostics

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.valtavo.lib.data.pojo.Server
import com.valtavo.lib.feature.dashboard.VpnConnector
import com.valtavo.lib.speedtest.core.config.SpeedtestConfig
import com.valtavo.lib.speedtest.core.serverSelector.TestPoint
import com.valtavo.lib.util.Protocol
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Checks VPN protocols one after another: connects to a server of the protocol through the app's connection, lets the
 * tunnel settle, checks that the public IP is the server's, runs a short speed test, disconnects and reports.
 */
class VpnProtocolChecker(
    context: Context,
    private val mode: DiagnosticsProgressMode,
    /** Librespeed base URL of the settings; null: the public server list. */
    private val speedTestBase: String?,
) {
    enum class ProtocolCheckStatus { CHECKING, OK, FAILED }

    data class DetailedStatus(
        val connectionStatus: String,
        val ipOutcome: String,
        val speedTestServerId: Int? = null,
        val pingMs: Int? = null,
        val downloadMbps: Double? = null,
        val uploadMbps: Double? = null,
        val downloadError: String? = null,
        val uploadError: String? = null,
    )

    internal class ProgressConfig(val reporter: DiagnosticsProgressReporter)

    companion object {
        /** Ping server used when no speed test server works; a setting, so runs can point it at a local stand-in. */
        var cloudflareUrl = "https://speed.cloudflare.com/"
        private const val STABILIZE_STEPS = 10
        private const val STABILIZE_STEP_MS = 300L
    }

    private val handler = Handler(Looper.getMainLooper())
    internal var progressConfig: ProgressConfig? = null
    val ipHelper = IpCheckerHelper()
    val helper = ConnectionHelper(context)
    private var speedTestServerId: Int? = null
    private var cancelled = false

    fun checkProtocols(
        protocols: List<Protocol>,
        serverSource: (Protocol, (Server?) -> Unit) -> Unit,
        statusListener: (Protocol, ProtocolCheckStatus, String?, DetailedStatus?) -> Unit,
        progressListener: (Int, DiagnosticsProgressPhase, Int) -> Unit,
    ) {
        val protocol = protocols.firstOrNull() ?: return
        val reporter = DiagnosticsProgressReporter(mode) { progress, phase, _ -> progressListener(progress, phase, protocol.ordinal) }
        reporter.totalSteps = DiagnosticsProgressCalculator.totalSteps(mode)
        progressConfig = ProgressConfig(reporter)
        speedTestServerId = null
        statusListener(protocol, ProtocolCheckStatus.CHECKING, null, null)
        reporter.reportProgress(DiagnosticsProgressPhase.CONNECT, 0f)
        val callback: (ProtocolCheckStatus, String, DetailedStatus) -> Unit = { status, text, detailedStatus ->
            if (!cancelled) {
                statusListener(protocol, status, text, detailedStatus)
                // Let the tunnel go down before the next protocol connects.
                handler.postDelayed({ if (!cancelled) checkProtocols(protocols.drop(1), serverSource, statusListener, progressListener) }, 1000L)
            }
        }
        serverSource(protocol) { server ->
            if (cancelled) return@serverSource
            if (server == null) {
                callback(ProtocolCheckStatus.FAILED, "No ${protocol.name} server available", DetailedStatus("FAILED", "SKIPPED"))
            } else {
                connectAndCheck(protocol, server, callback)
            }
        }
    }

    /** Stops the check; a connection it made is closed. */
    fun cancel() {
        cancelled = true
        progressConfig?.reporter?.stopStabilizeAnimation()
        helper.reset()
    }

    private fun connectAndCheck(protocol: Protocol, server: Server, callback: (ProtocolCheckStatus, String, DetailedStatus) -> Unit) {
        helper.connect(protocol, server) { error ->
            if (cancelled) return@connect
            val reporter = progressConfig?.reporter
            if (error != null) {
                helper.reset()
                callback(ProtocolCheckStatus.FAILED, "Connection failed: $error", DetailedStatus("FAILED", "SKIPPED"))
                return@connect
            }
            reporter?.reportProgress(DiagnosticsProgressPhase.CONNECT, 1f)
            reporter?.startStabilizeAnimation(STABILIZE_STEPS, STABILIZE_STEP_MS)
            handler.postDelayed({
                reporter?.stopStabilizeAnimation()
                if (!cancelled) ipHelper.fetchPublicIp(InitialIpCheckCallback(this, protocol, server.ip, callback))
            }, STABILIZE_STEPS * STABILIZE_STEP_MS)
        }
    }

    fun finishIpCheck(
        protocol: Protocol, actualIp: String?, ipMatches: Boolean, message: String, expectedIp: String?,
        callback: (ProtocolCheckStatus, String, DetailedStatus) -> Unit,
    ) {
        if (cancelled) return
        if (mode == DiagnosticsProgressMode.FULL) {
            SpeedTestServerFetcher().fetchServers(
                speedTestBase,
                SpeedTestServersCallback(this, protocol, actualIp, ipMatches, message, expectedIp, callback)
            )
        } else {
            reportResult(protocol, actualIp, ipMatches, message, expectedIp, null, null, null, null, callback)
        }
    }

    fun trySpeedTestServers(
        servers: List<TestPoint>, index: Int, speedTestHelper: SpeedTestHelper,
        protocol: Protocol, actualIp: String?, ipMatches: Boolean, message: String?, expectedIp: String?,
        callback: (ProtocolCheckStatus, String, DetailedStatus) -> Unit,
    ) {
        if (cancelled) return
        val pingConfig = SpeedtestConfig().apply { setTestOrder("P") }
        if (index >= servers.size) {
            // No speed test server answered: measure at least the ping to Cloudflare.
            speedTestServerId = null
            speedTestHelper.runTest(
                TestPoint("Cloudflare", cloudflareUrl, "__down?bytes=25000000", "__up", "__down?bytes=0"), pingConfig,
                CloudflarePingCallback(this, protocol, actualIp, ipMatches, message, expectedIp, callback)
            )
            return
        }
        speedTestServerId = index + 1
        val serverUrl = servers[index].server
        speedTestHelper.runTest(
            SpeedTestHelper.createTestPoint(serverUrl), pingConfig,
            ServerPingCallback(
                AtomicReference(), AtomicReference(), AtomicReference(false), this, AtomicReference(false), protocol,
                speedTestHelper, serverUrl, AtomicReference(), AtomicReference(false), AtomicReference(), actualIp, ipMatches,
                message, expectedIp, callback, index, servers,
            )
        )
    }

    fun reportResult(
        protocol: Protocol, actualIp: String?, ipMatches: Boolean, message: String?, expectedIp: String?,
        pingMs: Int?, jitterMs: Int?, downloadMbps: Double?, uploadMbps: Double?,
        callback: (ProtocolCheckStatus, String, DetailedStatus) -> Unit,
        downloadError: String? = null, uploadError: String? = null,
    ) {
        if (cancelled) return
        progressConfig?.reporter?.reportProgress(mode.lastPhase, 1f)
        if (!ipMatches) {
            ipHelper.fetchPublicIp(
                RetryIpCheckCallback(
                    this, expectedIp, protocol, speedTestServerId, pingMs, downloadMbps, uploadMbps, downloadError, uploadError, callback
                )
            )
            return
        }
        helper.reset()
        val parts = listOfNotNull(
            pingMs?.let { "Ping: ${it}ms" + (jitterMs?.let { j -> " (jitter ${j}ms)" } ?: "") },
            downloadMbps?.let { "Download: ${String.format("%.2f", it)}Mbps" } ?: downloadError?.let { "Download failed: $it" },
            uploadMbps?.let { "Upload: ${String.format("%.2f", it)}Mbps" } ?: uploadError?.let { "Upload failed: $it" },
        )
        val text = (message ?: "IP check OK") + if (parts.isEmpty()) "" else " | " + parts.joinToString(", ")
        callback(
            ProtocolCheckStatus.OK, text,
            DetailedStatus("OK", "OK", speedTestServerId, pingMs, downloadMbps, uploadMbps, downloadError, uploadError)
        )
    }

    /** Connects and disconnects through the app's connection code ([VpnConnector]); one answer per connect: null = up. */
    class ConnectionHelper(private val context: Context) {
        private var attempt: Disposable? = null
        private var started = false

        fun connect(protocol: Protocol, server: Server, done: (String?) -> Unit) {
            reset()
            started = true
            attempt = VpnConnector.getInstance(context).connect(protocol.prefix, server, 0)
                .timeout(30, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe({ done(null) }, { done(it.message ?: it.toString()) })
        }

        /** Disconnects what the last connect started. */
        fun reset() {
            attempt?.dispose()
            attempt = null
            if (started) VpnConnector.getInstance(context).disconnect()
            started = false
        }
    }
}
