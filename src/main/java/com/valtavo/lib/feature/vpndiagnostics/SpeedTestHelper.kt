package com.valtavo.lib.feature.vpndiagnostics

import android.os.Handler
import android.os.Looper
import app.task.TaskDispatcher
import com.valtavo.lib.speedtest.core.config.SpeedtestConfig
import com.valtavo.lib.speedtest.core.serverSelector.TestPoint
import com.valtavo.lib.speedtest.core.worker.SpeedtestWorker
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Runs one speed test (the tests of the config's order) against a Librespeed test point and reports ping, live and
 * final speeds and errors to the callback on the main thread.
 */
class SpeedTestHelper {

    interface SpeedTestCallback {
        fun onPingResult(ping: Int, jitter: Int)
        fun onDownloadProgress(mbps: Double)
        fun onDownloadFinished(mbps: Double)
        fun onUploadProgress(mbps: Double)
        fun onUploadFinished(mbps: Double)
        fun onError(error: String)
        fun onProgress(progress: Int, total: Int) {}
    }

    companion object {
        /** A Librespeed backend at [serverUrl] (a base URL ending with "/"). */
        fun createTestPoint(serverUrl: String) =
            SpeedTestServerFetcher.SpeedTestServer(null, serverUrl, "garbage.php", "empty.php", "empty.php")
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var worker: SpeedtestWorker? = null
    private var cancelled = Ref.BooleanRef()

    fun runTest(testPoint: TestPoint, config: SpeedtestConfig, callback: SpeedTestCallback) {
        val cancelled = Ref.BooleanRef().also { this.cancelled = it }
        val downloadReported = Ref.BooleanRef()
        val uploadReported = Ref.BooleanRef()
        val order = config.testOrder
        worker = object : SpeedtestWorker(testPoint, config) {
            override fun onPingJitterUpdate(ping: Double, jitter: Double, progress: Double) {
                if (progress >= 1.0) {
                    mainHandler.post { if (!cancelled.element) callback.onPingResult(ping.roundToInt(), jitter.roundToInt()) }
                }
            }

            override fun onDownloadUpdate(mbps: Double, progress: Double) = update(mbps, progress, downloadReported, 0)

            override fun onUploadUpdate(mbps: Double, progress: Double) = update(mbps, progress, uploadReported, 1)

            fun update(mbps: Double, progress: Double, reported: Ref.BooleanRef, phase: Int) {
                mainHandler.post(PhaseCallbackRunnable(cancelled, callback, mbps, progress, reported, 'D' in order, 'U' in order, phase))
            }

            override fun onCriticalFailure(error: String) {
                if (!cancelled.element) mainHandler.post(TaskDispatcher(23, callback, Ref.ObjectRef<String>().apply { element = error }))
            }
        }.also { it.start() }
    }

    /** Stops the running test; nothing more is reported for it. */
    fun cancel() {
        cancelled.element = true
        worker?.abort()
    }
}
