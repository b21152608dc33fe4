package com.valtavo.lib.troubleshooting

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager

/**
 * The emergency tunnel: a Shadowsocks profile named "Emergency mode" built from an ss:// config, and the bound
 * Shadowsocks service whose state changes go to [stateListener].
 */
class EmergencyModeConnectionManager(context: Context) : ShadowsocksConnection.Callback {
    val appContext: Context = context.applicationContext
    private val connection = ShadowsocksConnection()
    private var service: IShadowsocksService? = null
    var state = BaseService.State.Idle
    var stateListener: ((BaseService.State) -> Unit)? = null

    fun bind(context: Context) = connection.connect(context.applicationContext, this)

    /** Re-reads the service state and reports it when it changed. */
    fun refreshState() {
        val current = service ?: return
        if (current.state != state.ordinal) stateChanged(BaseService.State.values()[current.state], current.profileName, null)
    }

    fun isConnected(): Boolean = state == BaseService.State.Connected

    /** Starts the tunnel for [config] (asking for the VPN permission through [launcher]); false when the config is not usable. */
    fun start(config: String, launcher: ActivityResultLauncher<Void?>?): Boolean {
        val profile = Profile.findAllUrls(config, null).firstOrNull() ?: return false
        profile.name = PROFILE_NAME
        bind(appContext)
        Core.switchProfile(ProfileManager.createProfile(profile).id)
        if (launcher != null) launcher.launch(null) else Core.startService()
        return true
    }

    fun stop() = Core.stopService()

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        if (profileName != PROFILE_NAME) return
        this.state = state
        stateListener?.invoke(state)
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        this.service = service
        state = if (service.profileName == PROFILE_NAME) BaseService.State.values()[service.state] else BaseService.State.Idle
    }

    companion object {
        const val PROFILE_NAME = "Emergency mode"
    }
}
