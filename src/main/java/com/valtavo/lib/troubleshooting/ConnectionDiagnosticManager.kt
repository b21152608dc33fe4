package com.valtavo.lib.troubleshooting

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.diagnostics.ConnectionDiagnosticTask
import com.google.gson.Gson
import com.valtavo.lib.R
import com.valtavo.lib.data.pojo.ReserveUrls
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.dialog.DiagnosticCheckingDialog
import com.valtavo.lib.feature.serverlist.DelayedServerScrollRunnable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Probes the API hosts (the built-in reserve list [reserveUrlsJson] and the repository's reserve list) and records
 * each host that answers with its latency in [pingResults]; the splash then tries them in ping order.
 * A run takes place on [executor]; its result goes to [completionListener] on the main thread.
 */
class ConnectionDiagnosticManager(val activity: FragmentActivity, val reserveUrlsJson: String, val repository: Repository) {
    var fragmentManager: FragmentManager? = null
    /** Status line shown in the processing dialog. */
    var serverMessageProvider: (() -> String?)? = null
    var showUnableToConnectDialogAction: (() -> Any?)? = null
    var completionListener: ConnectionDiagnosticListener? = null
    val isRunning = AtomicBoolean(false)
    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "ConnectionDiagnostic").apply { isDaemon = true } }
    @Volatile var state = DiagnosticState.IDLE
    @Volatile var cancelled = false
    /** API base URL -> latency in ms, of the hosts that answered. */
    @JvmField val pingResults: MutableMap<String, Long> = ConcurrentHashMap()
    var checkedCount = 0
    var failedCount = 0
    var skippedCount = 0
    var processingDialog: DiagnosticCheckingDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    private val showDialog = ConnectionDiagnosticTask(this, 0)
    private val client = OkHttpClient.Builder().connectTimeout(PROBE_TIMEOUT_S, TimeUnit.SECONDS)
        .readTimeout(PROBE_TIMEOUT_S, TimeUnit.SECONDS).build()

    /** Blocking: probes every host once. */
    fun runDiagnostics() {
        cancelled = false
        state = DiagnosticState.PROCESSING
        pingResults.clear()
        checkedCount = 0
        failedCount = 0
        skippedCount = 0
        handler.postDelayed(showDialog, DIALOG_DELAY_MS)
        val urls = LinkedHashSet<String>()
        Gson().fromJson(reserveUrlsJson, ReserveUrls::class.java)?.urls?.let { urls.addAll(it) }
        repository.reserveUrls?.urls?.let { urls.addAll(it) }
        for (url in urls) {
            val httpUrl = url.toHttpUrlOrNull()
            if (cancelled || httpUrl == null) {
                skippedCount++
                continue
            }
            checkedCount++
            val start = SystemClock.elapsedRealtime()
            try {
                client.newCall(Request.Builder().url(httpUrl).build()).execute().close()
                pingResults[url] = SystemClock.elapsedRealtime() - start
            } catch (e: Exception) {
                failedCount++
            }
        }
        state = DiagnosticState.COMPLETED
        handler.removeCallbacks(showDialog)
        activity.runOnUiThread(ConnectionDiagnosticTask(this, 2))
        completionListener?.let { handler.post(DelayedServerScrollRunnable(this, it, pingResults.isNotEmpty())) }
    }

    /** The processing dialog is still up. */
    fun hasPendingResult(): Boolean = processingDialog != null

    /** Ends the processing dialog with the run's outcome. */
    fun showDiagnosticResult() {
        handler.removeCallbacks(showDialog)
        val dialog = processingDialog ?: return
        processingDialog = null
        val note = serverMessageProvider?.invoke()
        dialog.setMessage(activity.getString(R.string.diagnostic_result, pingResults.size, checkedCount) + if (note.isNullOrEmpty()) "" else "\n$note")
        handler.postDelayed({ dialog.dismissAllowingStateLoss() }, RESULT_SHOWN_MS)
    }

    /** The result still matters: not cancelled and the screen is still there. */
    fun isActive(): Boolean = !cancelled && !activity.isFinishing

    companion object {
        const val PROBE_TIMEOUT_S = 5L
        const val DIALOG_DELAY_MS = 3000L
        const val RESULT_SHOWN_MS = 1000L
    }
}
