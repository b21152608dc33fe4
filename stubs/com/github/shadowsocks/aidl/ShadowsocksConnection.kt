// Stand-in for shadowsocks-android's com.github.shadowsocks.aidl.ShadowsocksConnection: binds a Callback to the
// (stand-in) service kept by Core, which reports every BaseService.State change to the bound callbacks.
package com.github.shadowsocks.aidl

import android.content.Context
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

class ShadowsocksConnection {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun onServiceConnected(service: IShadowsocksService)
    }

    private var callback: Callback? = null

    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        Core.callbacks.add(callback)
        callback.onServiceConnected(Core.service)
    }

    fun disconnect(context: Context) {
        Core.callbacks.remove(callback ?: return)
        callback = null
    }
}
