package com.wg

import com.wireguard.android.backend.Tunnel

/** Listener of [WireGuardVpnService]: tunnel state (with the tunnel name, or the error that brought it down), speed and session time. */
interface VpnStatusCallback {
    fun onStateChanged(state: Tunnel.State, nameOrError: String)

    fun onSpeedUpdate(up: String, down: String)

    fun onTimerUpdate(remainingSeconds: Int)
}
