package com.valtavo.lib.feature.vpndiagnostics

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import app.task.TaskDispatcher
import com.valtavo.lib.R
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.speedtest.core.config.SpeedtestConfig
import com.valtavo.lib.speedtest.core.serverSelector.TestPoint
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Speed test screen: ping, jitter, download and upload against the Librespeed server of the settings or the public
 * speedtest.net servers (Ookla mode), server after server until one works.
 */
class SpeedTestFragment : BaseFragment() {
    val handler = Handler(Looper.getMainLooper())
    val serverFetcher = SpeedTestServerFetcher()
    var isRunning = false
    var stage = 0
    var currentServerIndex = 0
    var servers: List<TestPoint> = emptyList()
    var currentCallback: SpeedTestTryNextServerCallback? = null
    private var librespeed = true
    private var speedTestHelper: SpeedTestHelper? = null
    private var ooklaJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    lateinit var btnStartTest: Button
    lateinit var btnLibrespeed: Button
    lateinit var btnOokla: Button
    lateinit var speedometerView: SpeedometerView
    lateinit var tvPing: TextView
    lateinit var tvJitter: TextView
    lateinit var tvDownloadSpeed: TextView
    lateinit var tvUploadSpeed: TextView
    lateinit var tvServerName: TextView
    lateinit var tvServerDistance: TextView
    lateinit var tvServerSponsor: TextView
    lateinit var tvDiagnosticLogs: TextView
    lateinit var scrollDiagnosticLogs: ScrollView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_speed_test, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnStartTest = view.findViewById(R.id.btn_start_test)
        btnLibrespeed = view.findViewById(R.id.btn_librespeed)
        btnOokla = view.findViewById(R.id.btn_ookla)
        speedometerView = view.findViewById(R.id.speedometer_view)
        tvPing = view.findViewById(R.id.tv_ping)
        tvJitter = view.findViewById(R.id.tv_jitter)
        tvDownloadSpeed = view.findViewById(R.id.tv_download_speed)
        tvUploadSpeed = view.findViewById(R.id.tv_upload_speed)
        tvServerName = view.findViewById(R.id.tv_server_name)
        tvServerDistance = view.findViewById(R.id.tv_server_distance)
        tvServerSponsor = view.findViewById(R.id.tv_server_sponsor)
        tvDiagnosticLogs = view.findViewById(R.id.tv_diagnostic_logs)
        scrollDiagnosticLogs = view.findViewById(R.id.scroll_diagnostic_logs)
        btnStartTest.setOnClickListener(DiagnosticsClickListener(this, 0))
        btnLibrespeed.setOnClickListener(DiagnosticsClickListener(this, 1))
        btnOokla.setOnClickListener(DiagnosticsClickListener(this, 2))
        setTestMode(!getLibrespeedBase().isNullOrEmpty())
    }

    override fun onDestroyView() {
        stopTest()
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    fun getLibrespeedBase(): String? = arguments?.getString("librespeed_base_url")

    fun useLibrespeed(): Boolean = librespeed

    /** true: the Librespeed server of the settings; false: the public speedtest.net servers. */
    fun setTestMode(librespeed: Boolean) {
        this.librespeed = librespeed
        btnLibrespeed.isSelected = librespeed
        btnOokla.isSelected = !librespeed
    }

    fun appendLog(msg: String) {
        handler.post(SpeedTestLogTask(this, msg, 0))
    }

    fun formatSpeedValue(speed: Double): String = String.format(Locale.US, "%.2f", speed)

    fun onServersFetched(servers: List<TestPoint>) {
        if (!isRunning) return
        this.servers = servers
        currentServerIndex = 0
        if (servers.isEmpty()) {
            appendLog("No speed test servers found.")
            stopTest()
            return
        }
        appendLog("Found ${servers.size} server(s)")
        runSpeedTestForCurrentServer()
    }

    fun runSpeedTestForCurrentServer() {
        cancelRun()
        if (!isRunning) return
        val server = servers[currentServerIndex] as SpeedTestServerFetcher.SpeedTestServer
        val name = server.name ?: server.server
        handler.post(TaskDispatcher(22, this, server))
        stage = 0
        appendLog("Testing server ${currentServerIndex + 1}/${servers.size}: $name")
        val callback = SpeedTestTryNextServerCallback(this, name)
        currentCallback = callback
        if (useLibrespeed()) {
            speedTestHelper = SpeedTestHelper().also { it.runTest(server, SpeedtestConfig(), callback) }
            return
        }
        ooklaJob = scope.launch {
            try {
                val ookla = OoklaSpeedTestHelper()
                ookla.measurePing(server.server, callback)
                ookla.measureDownload(server.server, callback)
                ookla.measureUpload(server.server, server.ulURL, callback)
                handler.post { callback.onUploadFinished(callback.uploadMbps) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handler.post(TaskDispatcher(21, callback, e))
            }
        }
    }

    /** Back to idle: stops the running test, if any. */
    fun stopTest() {
        cancelRun()
        isRunning = false
        if (view != null) btnStartTest.text = getString(R.string.speed_test_start)
    }

    private fun cancelRun() {
        currentCallback = null
        speedTestHelper?.cancel()
        speedTestHelper = null
        ooklaJob?.cancel()
        ooklaJob = null
    }
}
