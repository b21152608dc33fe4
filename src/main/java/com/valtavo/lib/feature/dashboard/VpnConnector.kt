package com.valtavo.lib.feature.dashboard

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.google.gson.Gson
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.pojo.Server
import com.valtavo.lib.notification.VpnRefreshTimerNotification
import com.valtavo.lib.status.VpnStatusService
import com.valtavo.lib.troubleshooting.EmergencyModeConnectionManager
import com.wg.VpnStatusCallback
import com.wg.WireGuardVpnService
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.subjects.SingleSubject
import java.io.BufferedReader
import java.io.StringReader
import kotlinx.coroutines.launch

/**
 * Connects a server with the protocol of the settings ("wg_" WireGuard through [WireGuardVpnService], "ss_" Shadowsocks,
 * "" OpenVPN) and follows the engines: [connect] succeeds with the tunnel's name once it is up and fails if it goes down
 * first; [sessionTime] gives the seconds left of the session and completes when the tunnel goes down. The connected flag
 * (`key_connected`) is kept here. One per process, so the connection outlives the screens; events arrive on the main thread.
 */
class VpnConnector private constructor(private val context: Context) :
    VpnStatusCallback, ShadowsocksConnection.Callback, VpnStatus.StateListener {

    companion object {
        const val IDLE = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        /** The free session warns this many seconds before it ends. */
        const val REFRESH_WARNING_SECONDS = 300L
        private var instance: VpnConnector? = null

        /** The connector of this application (a new Application, as in tests, gets a new one). */
        @JvmStatic
        fun getInstance(context: Context): VpnConnector {
            val app = context.applicationContext
            instance?.let { if (it.context === app) return it else it.detach() }
            return VpnConnector(app).also { instance = it; it.attach() }
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val settings = SettingPreferences(context, Gson())
    private val shadowsocks = ShadowsocksConnection()
    @Volatile
    var state = IDLE
        private set
    var tunnelName = ""
        private set
    private var protocol = ""
    private var server: Server? = null
    private var seconds = -1L
    private var attempt: SingleSubject<String>? = null
    private var session: BehaviorProcessor<Long>? = null
    private var timer: CountDownTimer? = null
    private var refreshOffered = false

    fun isConnected() = state == CONNECTED

    fun isConnecting() = state == CONNECTING

    private fun attach() {
        setConnected(false)
        WireGuardVpnService.addStatusCallback(this)
        VpnStatus.addStateListener(this)
        shadowsocks.connect(context, this)
    }

    private fun detach() {
        WireGuardVpnService.removeStatusCallback(this)
        VpnStatus.removeStateListener(this)
        shadowsocks.disconnect(context)
    }

    /** Starts [server] with the engine of [prefix]; [sessionSeconds] <= 0 means no time limit. */
    fun connect(prefix: String, server: Server, sessionSeconds: Long): Single<String> {
        if (state != IDLE) {
            disconnect()
            down(null)
        }
        val result = SingleSubject.create<String>()
        attempt = result
        protocol = prefix
        this.server = server
        seconds = sessionSeconds
        tunnelName = server.name ?: server.ip
        state = CONNECTING
        context.stopService(Intent(context, VpnStatusService::class.java))
        try {
            val config = server.config ?: throw IllegalArgumentException("The server has no configuration")
            when (prefix) {
                "wg_" -> {
                    // A configuration the tunnel library refuses fails here, before the service starts.
                    Config.parse(BufferedReader(StringReader(config)))
                    startWireGuard(config, sessionSeconds)
                }
                "ss_" -> {
                    val profile = Profile.findAllUrls(config, null).firstOrNull()
                        ?: throw IllegalArgumentException("No Shadowsocks server in the configuration")
                    profile.name = tunnelName
                    Core.switchProfile(ProfileManager.createProfile(profile).id)
                    Core.startService()
                }
                else -> {
                    val parser = ConfigParser()
                    parser.parseConfig(StringReader(config))
                    val profile = parser.convertProfile()
                    profile.mName = tunnelName
                    VPNLaunchHelper.startOpenVpn(profile, context)
                }
            }
        } catch (e: Exception) {
            down(e.message ?: e.toString())
        }
        return result
    }

    private fun startWireGuard(config: String, sessionSeconds: Long) {
        val intent = Intent(context, WireGuardVpnService::class.java)
            .putExtra("WG_CONFIG", config)
            .putExtra("TIMER_DURATION", sessionSeconds)
            .putExtra("WG_NAME", tunnelName)
        ContextCompat.startForegroundService(context, intent)
    }

    /** Brings the tunnel down; an attempt still connecting ends at once. */
    fun disconnect() {
        when (protocol) {
            "wg_" -> {
                val service = WireGuardVpnService.instance
                if (service != null) {
                    service.scope.launch { service.shutdownTunnelThenStopService() }
                } else {
                    context.stopService(Intent(context, WireGuardVpnService::class.java))
                    if (state == CONNECTED) down(null)
                }
            }
            "ss_" -> Core.stopService()
            else -> VPNLaunchHelper.stopOpenVpn(context)
        }
        if (state == CONNECTING) down(null)
    }

    /** Starts the session time again (more free time); WireGuard's service counts it, so it is started anew. */
    fun refreshSession(sessionSeconds: Long) {
        val current = server
        if (state != CONNECTED || current == null) return
        seconds = sessionSeconds
        refreshOffered = false
        VpnRefreshTimerNotification.cancel(context)
        if (protocol == "wg_") startWireGuard(current.config, sessionSeconds) else startTimer(sessionSeconds)
    }

    /** The attempt still connecting (never ends when there is none). */
    fun pendingConnection(): Single<String> = attempt ?: Single.never()

    /** Seconds left of the session; completes when the tunnel is down (empty when not connected). */
    fun sessionTime(): Flowable<Long> = session ?: Flowable.empty()

    private fun up(name: String?) {
        if (state != CONNECTING) return
        adopt(protocol, name)
        if (protocol != "wg_") startTimer(seconds)
        attempt?.onSuccess(tunnelName)
        attempt = null
    }

    /** A tunnel that is up (also one found up when the app starts) is the connection. */
    private fun adopt(prefix: String, name: String?) {
        protocol = prefix
        if (!name.isNullOrEmpty()) tunnelName = name
        state = CONNECTED
        refreshOffered = false
        session = BehaviorProcessor.create()
        setConnected(true)
    }

    private fun down(error: String?) {
        val previous = state
        if (previous == IDLE) return
        state = IDLE
        timer?.cancel()
        timer = null
        val failed = attempt
        val ended = session
        attempt = null
        session = null
        VpnRefreshTimerNotification.cancel(context)
        failed?.onError(IllegalStateException(error ?: "The VPN connection was closed"))
        // Listeners of the session see it end while the connected flag is still set.
        ended?.onComplete()
        setConnected(false)
        if (previous == CONNECTED && protocol != "wg_" && settings.isStatusServiceEnabled()) {
            ContextCompat.startForegroundService(context, Intent(context, VpnStatusService::class.java))
        }
    }

    private fun tick(left: Long) {
        if (state != CONNECTED) return
        session?.onNext(left)
        if (left in 1..REFRESH_WARNING_SECONDS && !refreshOffered) {
            refreshOffered = true
            VpnRefreshTimerNotification.show(context, left.toInt())
        }
    }

    /** Session countdown of the engines without a service timer (Shadowsocks, OpenVPN): the tunnel goes down at 0. */
    private fun startTimer(sessionSeconds: Long) {
        timer?.cancel()
        timer = null
        if (sessionSeconds <= 0) return
        tick(sessionSeconds)
        timer = object : CountDownTimer(sessionSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) = tick(millisUntilFinished / 1000L)

            override fun onFinish() {
                tick(0)
                disconnect()
            }
        }.start()
    }

    private fun setConnected(connected: Boolean) {
        settings.prefs.edit().putBoolean("key_connected", connected).apply()
    }

    // WireGuard. A DOWN without a message while connecting is the service repeating its state, not a failure.
    override fun onStateChanged(state: Tunnel.State, nameOrError: String) {
        handler.post {
            if (state == Tunnel.State.UP) {
                if (this.state == IDLE) adopt("wg_", nameOrError) else if (protocol == "wg_") up(nameOrError)
            } else if (protocol == "wg_" && (this.state == CONNECTED || nameOrError.isNotEmpty())) {
                down(nameOrError.ifEmpty { null })
            }
        }
    }

    override fun onSpeedUpdate(up: String, down: String) {}

    override fun onTimerUpdate(remainingSeconds: Int) {
        handler.post { if (protocol == "wg_") tick(remainingSeconds.toLong()) }
    }

    // Shadowsocks. A Stopped without a message while connecting is the last tunnel ending, not a failure.
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        // the splash's emergency tunnel to the API is not a server connection
        if (profileName == EmergencyModeConnectionManager.PROFILE_NAME) return
        handler.post {
            when (state) {
                BaseService.State.Connected ->
                    if (this.state == IDLE) adopt("ss_", profileName) else if (protocol == "ss_") up(profileName)
                BaseService.State.Stopped -> if (protocol == "ss_" && (this.state == CONNECTED || msg != null)) down(msg)
                else -> {}
            }
        }
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        if (service.state == BaseService.State.Connected.ordinal) {
            stateChanged(BaseService.State.Connected, service.profileName, null)
        }
    }

    // OpenVPN. A "not connected" without a message while connecting is the last tunnel ending, not a failure.
    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?, intent: Intent?) {
        handler.post {
            when (level) {
                ConnectionStatus.LEVEL_CONNECTED ->
                    if (this.state == IDLE) adopt("", logmessage) else if (protocol == "") up(logmessage)
                ConnectionStatus.LEVEL_NOTCONNECTED ->
                    if (protocol == "" && (this.state == CONNECTED || !logmessage.isNullOrEmpty())) down(logmessage?.ifEmpty { null })
                else -> {}
            }
        }
    }
}
