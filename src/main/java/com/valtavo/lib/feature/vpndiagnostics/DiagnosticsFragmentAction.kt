package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.util.Protocol

/** Confirmed actions of the Test Lab: 1/2/4 switch the app to OpenVPN/Shadowsocks/WireGuard and check it; 3 check all. */
class DiagnosticsFragmentAction(
    private val fragment: VpnDiagnosticsFragment,
    private val mode: Int,
) : Runnable {
    override fun run() {
        val protocol = when (mode) {
            1 -> Protocol.OPENVPN
            2 -> Protocol.SS
            4 -> Protocol.WG
            else -> {
                fragment.presenter().startDiagnostics()
                return
            }
        }
        fragment.settingPreferences.setProtocolPrefix(protocol.prefix)
        fragment.currentProtocol = protocol
        fragment.presenter().onCurrentProtocolSelected()
    }
}
