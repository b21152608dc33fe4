package com.wg

import com.wireguard.android.backend.Tunnel

/** The one tunnel [WireGuardVpnService] runs; the backend reports its state changes here. */
class WgTunnel : Tunnel {
    var tunnelName: String = "wg0"
    var tunnelState: Tunnel.State = Tunnel.State.DOWN

    /** The backend needs a valid interface name ([a-zA-Z0-9_=+.-], at most 15 characters). */
    override fun getName(): String = if (Tunnel.isNameInvalid(tunnelName)) "wg0" else tunnelName

    override fun onStateChange(newState: Tunnel.State) {
        tunnelState = newState
    }
}
