package com.valtavo.lib.troubleshooting

import android.content.Context
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.valtavo.lib.R
import java.lang.ref.WeakReference

/**
 * Emergency mode: when no API host can be reached, the app tunnels to the API through a Shadowsocks server whose
 * ss:// config comes from Remote Config ([configProvider]) or is typed in by the user. Each state change goes to
 * [listener]; a config that connected is kept in "flexVPNPreferences" (keyEmergencyLastConfig).
 */
class EmergencyMode(val listener: EmergencyModeCallback, @JvmField val connectionManager: EmergencyModeConnectionManager, provider: () -> Any?) {
    enum class State { IDLE, CONNECTING, CONNECTED, CONNECTED_STEALTH, MANUAL_ENTERING }

    val configProvider: () -> String? = { provider() as String? }
    var state = State.IDLE
    var fragmentManagerRef: WeakReference<FragmentManager>? = null
    var lastConfig: String? = null
    private var pendingConfig: String? = null

    fun setPendingConfig(config: String?) {
        pendingConfig = config
    }

    fun updateState(state: State) {
        if (this.state == state) return
        this.state = state
        listener.applyEmergencyState(state)
    }

    /** Maps the Shadowsocks service state of the emergency profile. */
    fun onConnectionState(state: BaseService.State) {
        when (state) {
            BaseService.State.Connecting -> updateState(State.CONNECTING)
            BaseService.State.Connected -> {
                val config = pendingConfig ?: lastConfig
                pendingConfig = null
                lastConfig = config
                if (config != null) connectionManager.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_CONFIG, config).putBoolean(KEY_AWAITING_MANUAL, false).apply()
                updateState(if (Core.currentProfile?.first?.plugin.isNullOrEmpty()) State.CONNECTED else State.CONNECTED_STEALTH)
            }
            BaseService.State.Stopped, BaseService.State.Idle -> updateState(State.IDLE)
            else -> {}
        }
    }

    /** Starts the tunnel with [config]; false when the config is not a usable ss:// link. */
    fun connect(config: String, launcher: ActivityResultLauncher<Void?>?): Boolean {
        if (connectionManager.stateListener == null) connectionManager.stateListener = { onConnectionState(it) }
        if (!connectionManager.start(config, launcher)) return false
        pendingConfig = config
        updateState(State.CONNECTING)
        return true
    }

    /** Reattaches to a tunnel that is still up (a new screen took over). */
    fun restore(context: Context) {
        if (connectionManager.stateListener == null) connectionManager.stateListener = { onConnectionState(it) }
        connectionManager.bind(context)
        connectionManager.refreshState()
    }

    fun stop() {
        connectionManager.stop()
        updateState(State.IDLE)
    }

    /** Result of the VPN permission request: refused -> back to idle. */
    fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            pendingConfig = null
            updateState(State.IDLE)
        }
    }

    /** Lets the user paste an ss:// config; [prefill] is the text shown at first. */
    fun showManualConfigDialog(activity: FragmentActivity, fm: FragmentManager, launcher: ActivityResultLauncher<Void?>,
                               listener: EmergencyModeCallback?, prefill: String?) {
        if (activity.isFinishing) return
        val input = EditText(activity)
        input.setHint(R.string.emergency_config_hint)
        input.setText(prefill)
        AlertDialog.Builder(activity)
            .setTitle(R.string.emergency_config_title)
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(R.string.emergency_config_connect) { _, _ ->
                val config = input.text.toString().trim()
                if (!connect(config, launcher)) showManualConfigDialog(activity, fm, launcher, listener, config)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                state = State.IDLE
                listener?.applyEmergencyState(State.IDLE)
            }
            .show()
    }

    companion object {
        /** The API as reached through the emergency tunnel (a setting, so tests can point it at a local stand-in). */
        @JvmField
        var apiBaseUrl = "https://api.backend.example/api/"
        const val PREFS = "flexVPNPreferences"
        const val KEY_LAST_CONFIG = "keyEmergencyLastConfig"
        const val KEY_AWAITING_MANUAL = "keyEmergencyAwaitingManualConfig"
    }
}
