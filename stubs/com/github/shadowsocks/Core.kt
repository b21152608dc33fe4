// Stand-in for shadowsocks-android's com.github.shadowsocks.Core. There is no tunnel: the selected profile's
// "service" moves through the BaseService states (Connecting -> Connected, Stopping -> Stopped) on the main
// thread, and every bound ShadowsocksConnection.Callback hears each change. A start while it is stopping follows the stop.
package com.github.shadowsocks

import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import java.util.concurrent.CopyOnWriteArrayList

object Core {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var profileId = 0L
    @Volatile private var state = BaseService.State.Idle
    @Volatile private var runningName: String? = null
    internal val callbacks = CopyOnWriteArrayList<ShadowsocksConnection.Callback>()
    internal val service = object : IShadowsocksService {
        override val state get() = this@Core.state.ordinal
        override val profileName get() = runningName
    }

    val currentProfile: Pair<Profile, Profile?>? get() = ProfileManager.getProfile(profileId)?.let { it to null }

    fun switchProfile(id: Long) {
        profileId = id
    }

    fun startService() {
        val profile = currentProfile?.first ?: return
        if (state.canStop) return
        if (state == BaseService.State.Stopping) {
            handler.post { startService() }
            return
        }
        runningName = profile.name
        move(BaseService.State.Connecting)
        handler.post { if (state == BaseService.State.Connecting) move(BaseService.State.Connected) }
    }

    fun stopService() {
        if (!state.canStop) return
        move(BaseService.State.Stopping)
        handler.post { move(BaseService.State.Stopped) }
    }

    private fun move(next: BaseService.State) {
        state = next
        handler.post { for (cb in callbacks) cb.stateChanged(next, runningName, null) }
    }
}
