// Stand-in for shadowsocks-android's com.github.shadowsocks.bg.BaseService (the service states the app listens to).
package com.github.shadowsocks.bg

object BaseService {
    enum class State(val canStop: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true),
        Stopping,
        Stopped,
    }
}
