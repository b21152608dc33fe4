/*
 * Runs one WireGuard tunnel inside a foreground VPN service and reports its state, speed and
 * remaining session time to registered listeners. A start intent carries the config text, which is
 * parsed, given extra excluded apps and stored with a fresh tunnel in instance fields. A coroutine
 * then brings the tunnel up on an IO thread and, if a duration was given, starts a countdown on
 * the main thread. A separate one-second loop reads traffic counters, turns them into rates and
 * redraws the notification. Expiry and failed connects lead through shutdownTunnelThenStopService
 * to stopSelf and onDestroy, which asks the backend for DOWN once more.
 */
package com.wg

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import com.wireguard.config.Interface
import java.io.BufferedReader
import java.io.StringReader
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Android [VpnService] entry point for WireGuard: owns [GoBackend], notifications, speed polling, and status callbacks.
 *
 * Key behaviors:
 * - Runs as a foreground service with a persistent notification updated every second via [backend] stats.
 * - Auto-connects on service start; if no [Config] can be applied, stops itself.
 * - When [SettingPreferences.isStatusServiceEnabled] is true, hands off to [com.valtavo.lib.status.VpnStatusService]
 *   after teardown.
 * - The session timer counts down the duration passed in the start intent, reports the remaining seconds to the
 *   listeners, and runs [onSessionExpired] when the time is up.
 */
class WireGuardVpnService : VpnService() {

    /**
     * The static instance is set in onCreate and cleared in onDestroy, so callers outside the
     * service reach the live tunnel only while the service exists.
     */
    companion object {
        var instance: WireGuardVpnService? = null

        /**
         * A copy-on-write set lets callbacks be added or removed from any thread while another
         * thread is iterating, and the same callback object is stored only once.
         */
        private val statusCallbacks = CopyOnWriteArraySet<VpnStatusCallback>()

        fun addStatusCallback(callback: VpnStatusCallback) {
            statusCallbacks.add(callback)
            // Reports DOWN when there is no running service or no tunnel yet; the name argument is
            // always empty here.
            val state = instance?.tunnel?.tunnelState ?: Tunnel.State.DOWN
            callback.onStateChanged(state, "")
            Handler(Looper.getMainLooper()).postDelayed({
                // Send the current state again once the listener has settled, if it is still listening.
                if (callback in statusCallbacks) callback.onStateChanged(instance?.tunnel?.tunnelState ?: Tunnel.State.DOWN, "")
            }, 2500)
        }

        fun removeStatusCallback(callback: VpnStatusCallback) {
            try {
                statusCallbacks.remove(callback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Listeners are called on whatever thread calls this, which includes IO threads from the
         * connect and shutdown coroutines.
         */
        private fun notifyStateChanged(state: Tunnel.State, tunnelName: String) {
            statusCallbacks.forEach { it.onStateChanged(state, tunnelName) }
        }

        /**
         * Example: 900 gives "900 B/s", 1536 gives 1.5 KB and "1.5 KB/s", 3145728 gives "3.00
         * MB/s". String.format uses the default locale, so the decimal mark can be a comma.
         */
        fun formatSpeed(bytesPerSec: Long): String {
            val kb = bytesPerSec / 1024.0
            val mb = kb / 1024.0
            return when {
                mb >= 1.0 -> String.format("%.2f MB/s", mb)
                kb >= 1.0 -> String.format("%.1f KB/s", kb)
                else -> "$bytesPerSec B/s"
            }
        }

        /**
         * Adds the given packages to the interface's excluded applications, unless the config
         * already restricts the tunnel to an include list. Returns the original config on failure.
         */
        fun applyDisallowedApps(config: Config, disallowed: Array<String>): Config {
            // With nothing to exclude, the same config instance is returned untouched.
            if (disallowed.isEmpty()) return config
            val iface = config.`interface`
            if (iface.includedApplications.isNotEmpty()) return config
            return try {
                // The new Interface gets the key pair, addresses, DNS servers, search domains,
                // existing exclusions, listen port and MTU, plus the new exclusions.
                val ib = Interface.Builder()
                ib.setKeyPair(iface.keyPair)
                for (address in iface.addresses) ib.addAddress(address)
                for (d in iface.dnsServers) ib.addDnsServer(d)
                for (s in iface.dnsSearchDomains) ib.addDnsSearchDomain(s)
                for (p in iface.excludedApplications) ib.excludeApplication(p)
                ib.excludeApplications(disallowed.toList())
                iface.listenPort.ifPresent { port -> ib.setListenPort(port) }
                iface.mtu.ifPresent { mtu -> ib.setMtu(mtu) }
                val cb = Config.Builder()
                cb.setInterface(ib.build())
                // Peers are reused as they are; only the interface is replaced.
                for (peer in config.peers) cb.addPeer(peer)
                cb.build()
            } catch (e: BadConfigException) {
                e.printStackTrace()
                config
            }
        }
    }

    /**
     * Under a SupervisorJob, a failure in the connect coroutine does not cancel the speed loop,
     * and the reverse also holds. Cancelling serviceJob ends both.
     */
    val serviceJob = SupervisorJob()
    val scope = CoroutineScope(serviceJob + Dispatchers.Main.immediate)

    /**
     * Replaced on every start command. buildNotification dereferences it with !!, so it must be
     * set before any notification is built.
     */
    private var tunnel: WgTunnel? = null
    private var backend: GoBackend? = null
    private lateinit var preferences: SettingPreferences
    /**
     * Read by buildNotification. A value of zero leaves out the "Time left" text.
     */
    private var remainingSeconds: Int = 0
    private var sessionTimer: CountDownTimer? = null
    /**
     * Absolute wall-clock end of the session in epoch milliseconds. It is set only after the
     * tunnel is up.
     */
    private var sessionEndMs: Long = 0L
    private var timerActive: Boolean = false

    private var speedMonitorJob: Job? = null
    /**
     * The previous counter sample used for rate math. A lastSampleTime of 0 means no sample has
     * been taken yet.
     */
    private var lastTxBytes: Long = 0
    private var lastRxBytes: Long = 0
    private var lastSampleTime: Long = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        val gson = Gson()
        preferences = SettingPreferences(applicationContext, gson)
        backend = GoBackend(this)
        // Notification channels exist only from API 26. The id must match the one passed to
        // NotificationCompat.Builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "vpn_status",
                "VPN Status",
                NotificationManager.IMPORTANCE_LOW
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        // Stop the session countdown so it cannot fire after the service is gone.
        sessionTimer?.cancel()
        sessionTimer = null
        timerActive = false
        com.valtavo.lib.notification.VpnRefreshTimerNotification.cancel(this)
        speedMonitorJob?.cancel()
        serviceJob.cancel()
        instance = null
        // Listeners hear DOWN before the backend call below has run, because that call is launched
        // asynchronously.
        notifyStateChanged(Tunnel.State.DOWN, "")
        stopForeground(true)
        if (::preferences.isInitialized) {
            preferences.clearSessionTimer()
        }

        // Uses its own scope because serviceJob is already cancelled, so scope could no longer
        // launch work.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val current = tunnel
                if (current != null) {
                    backend?.setState(current, Tunnel.State.DOWN, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val settings = SettingPreferences(applicationContext, com.google.gson.Gson())
        if (settings.isStatusServiceEnabled()) {
            val managerIntent = android.content.Intent(this, com.valtavo.lib.status.VpnStatusService::class.java)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From API 26, a service started in the background must be started with
                // startForegroundService.
                startForegroundService(managerIntent)
            } else {
                startService(managerIntent)
            }
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: android.content.Intent?, flags: Int, startId: Int): Int {
        // Without a config extra, nothing is set up and the service asks not to be restarted. A
        // sticky restart delivers a null intent and ends here.
        val configStr = intent?.getStringExtra("WG_CONFIG") ?: return android.app.Service.START_NOT_STICKY
        // The value is in seconds, so 90 becomes 90000 ms. Zero or a negative value disables the
        // countdown, because the timer starts only when durationMs > 0.
        val sessionDurationSec = intent.getLongExtra("TIMER_DURATION", 3600L)
        val tunnelName = intent.getStringExtra("WG_NAME") ?: ""
        // Falls back to the saved split-tunnel app list when the intent carries none.
        val disallowedApps = intent.getStringArrayExtra("DISALLOWED_APPS")
            ?: preferences.getSplitTunnelSettings().getApps().toTypedArray()

        val newTunnel = WgTunnel().apply {
            this.tunnelName = tunnelName
            this.tunnelState = Tunnel.State.DOWN
        }

        // A parse error or a failed exclusion step leaves config null, and the service then stops
        // itself further down.
        var newConfig: Config? = null
        try {
            val configReader: BufferedReader = BufferedReader(StringReader(configStr))
            newConfig = Config.parse(configReader)
            newConfig = applyDisallowedApps(newConfig, disallowedApps)
        } catch (e: Exception) {
            e.printStackTrace()
            newConfig = null
        }

        this.config = newConfig
        this.tunnel = newTunnel

        val durationMs = if (sessionDurationSec < 0) -1L else sessionDurationSec * 1000L

        // Bring the tunnel up in the background.
        if (this.config != null) {
            // GoBackend.setState blocks, so it runs on IO. The tunnel field is read inside the
            // coroutine, so it sees the value current at that moment.
            scope.launch(Dispatchers.IO) {
                try {
                    val current = tunnel
                    if (current != null) {
                        backend?.setState(current, Tunnel.State.UP, config)
                        current.tunnelState = Tunnel.State.UP
                        notifyStateChanged(Tunnel.State.UP, current.tunnelName)
                    }
                    // The end time is computed after the connection completes, so time spent
                    // connecting does not count against the session.
                    if (durationMs > 0) {
                        sessionEndMs = System.currentTimeMillis() + durationMs
                        timerActive = true
                        // CountDownTimer posts to the thread that creates it, so scheduling moves
                        // to the main looper.
                        withContext(Dispatchers.Main) { scheduleSessionTimer() }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    notifyStateChanged(Tunnel.State.DOWN, e.message ?: e.toString())
                    // A failed connect reports DOWN with the error text, then tears the service
                    // down.
                    shutdownTunnelThenStopService()
                }
            }
        }

        // Posted before the tunnel state is known. The loop below replaces the text once
        // statistics can be read.
        startForeground(1001, buildNotification("Connecting...", "0 B/s"))
        // Cancelling the previous loop keeps one poller when several start commands arrive.
        speedMonitorJob?.cancel()
        speedMonitorJob = scope.launch(Dispatchers.Default) {
            while (true) {
                try {
                    val t = tunnel
                    val b = backend
                    if (t != null && b != null) {
                        val stats = b.getStatistics(t)
                        val nowMs = SystemClock.elapsedRealtime()
                        val totalTx = stats.totalTx()
                        val totalRx = stats.totalRx()
                        // Rate is the byte delta times 1000 over elapsed ms. For example, 10000 to
                        // 15120 bytes in 1000 ms gives 5120 B/s. The first sample gives 0, and a
                        // counter that goes down is clamped to 0.
                        val lTx = (nowMs - lastSampleTime).let { dt -> if (dt <= 0 || lastSampleTime == 0L) 0L else ((totalTx - lastTxBytes) * 1000 / dt).coerceAtLeast(0) }
                        val lRx = (nowMs - lastSampleTime).let { dt -> if (dt <= 0 || lastSampleTime == 0L) 0L else ((totalRx - lastRxBytes) * 1000 / dt).coerceAtLeast(0) }
                        lastTxBytes = totalTx
                        lastRxBytes = totalRx
                        lastSampleTime = nowMs
                        val up = formatSpeed(lTx)
                        val down = formatSpeed(lRx)
                        // Speed callbacks run on a Default dispatcher thread, not the main thread.
                        statusCallbacks.forEach { it.onSpeedUpdate(up, down) }
                        withContext(Dispatchers.Main) {
                            val n = buildNotification("Connected", "↑ $up ↓ $down")
                            getSystemService(NotificationManager::class.java).notify(1001, n)
                        }
                    }
                } catch (e: Exception) { e.printStackTrace() }
                // Errors are printed and polling continues once per second until the job is
                // cancelled.
                delay(1000)
            }
        }

        // The foreground notification was already posted above, so it is removed before stopping.
        if (this.config == null) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return android.app.Service.START_NOT_STICKY
        }
        return android.app.Service.START_STICKY
    }

    private var config: Config? = null

    /**
     * Invoked on the main thread by the countdown. Teardown is moved to a separate IO scope so the
     * main thread is not blocked.
     */
    private fun onSessionExpired() {
        sessionTimer?.cancel()
        sessionTimer = null
        timerActive = false
        com.valtavo.lib.notification.VpnRefreshTimerNotification.cancel(this)

        preferences.clearSessionTimer()

        CoroutineScope(Dispatchers.IO).launch {
            shutdownTunnelThenStopService()
        }
    }

    /**
     * Stops speed polling, brings the tunnel down off the main thread, reports DOWN to the
     * listeners and then stops the service on the main thread.
     */
    suspend fun shutdownTunnelThenStopService() {
        speedMonitorJob?.cancel()
        withContext(Dispatchers.IO) {
            try {
                val current = tunnel
                if (current != null) {
                    backend?.setState(current, Tunnel.State.DOWN, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // DOWN is reported even when setState threw, because that exception is caught above.
        notifyStateChanged(Tunnel.State.DOWN, "")
        withContext(Dispatchers.Main) {
            stopForeground(true)
            stopSelf()
        }
    }

    /**
     * Called on every tick. It stores the remaining ms (never below 0), the wall-clock time of the
     * save, and the absolute end time.
     */
    private fun saveSessionState() {
        val remainingMs = (sessionEndMs - System.currentTimeMillis()).coerceAtLeast(0)
        preferences.sharedPreferences.edit().putLong("key_left_time", remainingMs).apply()
        preferences.sharedPreferences.edit().putLong("key_time_save_time", System.currentTimeMillis()).apply()
        preferences.sharedPreferences.edit().putLong("key_wg_session_end_ms", sessionEndMs).apply()
    }

    /**
     * Must run on a thread with a Looper, because the CountDownTimer created here posts to that
     * Looper.
     */
    private fun scheduleSessionTimer() {
        sessionTimer?.cancel()
        sessionTimer = null
        val remainingMs = (sessionEndMs - System.currentTimeMillis()).coerceAtLeast(0)
        // If the end time has already passed, the session expires at once and no timer is created.
        if (remainingMs == 0L) {
            onSessionExpired()
            return
        }
        // Truncates to whole seconds, so 3599400 ms becomes 3599.
        remainingSeconds = (sessionEndMs - System.currentTimeMillis()).coerceAtLeast(0).let { (it / 1000).toInt() }
        saveSessionState()
        val totalSecondsIssued = remainingSeconds
        statusCallbacks.forEach { it.onTimerUpdate(totalSecondsIssued) }
        // Ticks about every 1000 ms. Each tick updates remainingSeconds, which the next
        // notification redraw reads.
        val t = object : CountDownTimer(remainingMs, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                remainingSeconds = (millisUntilFinished / 1000).toInt()
                saveSessionState()
                statusCallbacks.forEach { it.onTimerUpdate(remainingSeconds) }
            }

            override fun onFinish() {
                onSessionExpired()
            }
        }
        t.start()
        sessionTimer = t
    }

    private fun buildNotification(statusText: String, speedText: String): Notification {
        val openIntent = Intent(this, NavigationActivity::class.java)
        val openPending = PendingIntent.getActivity(this, 1, openIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val disconnectIntent = Intent(this, DisconnectReceiver::class.java)
        val disconnectPending = PendingIntent.getBroadcast(this, 0, disconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Example: 3725 s gives "1:02:05", while 125 s has no hours and gives "02:05".
        val hours = remainingSeconds / 3600
        val minutes = (remainingSeconds % 3600) / 60
        val seconds = remainingSeconds % 60

        val timeStr = if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds) else String.format("%02d:%02d", minutes, seconds)
        val finalStatus = statusText + if (remainingSeconds != 0) " Time left: $timeStr" else ""
        // The tunnel!! call throws if no tunnel has been assigned. The title is the tunnel name,
        // which may be empty.
        return NotificationCompat.Builder(this, "vpn_status")
            .setContentTitle(tunnel!!.tunnelName)
            .setContentText(finalStatus)
            .setSubText(speedText)
            .setSmallIcon(com.valtavo.lib.R.drawable.ic_stat_wireguard)
            .setOngoing(true)
            .setContentIntent(openPending)
            .addAction(0, "Disconnect", disconnectPending)
            .build()
    }

}
