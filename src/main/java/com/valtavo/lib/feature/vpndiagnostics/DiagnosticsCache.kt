package com.valtavo.lib.feature.vpndiagnostics

import android.content.Context
import com.valtavo.lib.util.Protocol

/** Last result of each protocol check, kept so the screen shows it again when it is opened. */
class DiagnosticsCache(context: Context) {
    private val prefs = context.getSharedPreferences("diagnostics_cache", Context.MODE_PRIVATE)

    fun save(protocol: Protocol, status: VpnProtocolChecker.ProtocolCheckStatus, statusText: String?) {
        prefs.edit().putString(protocol.name, status.name).putString(protocol.name + "_text", statusText).apply()
    }

    /** Saved results: status and text by protocol. */
    fun load(): Map<Protocol, Pair<VpnProtocolChecker.ProtocolCheckStatus, String?>> =
        Protocol.values().mapNotNull { protocol ->
            prefs.getString(protocol.name, null)?.let {
                protocol to (VpnProtocolChecker.ProtocolCheckStatus.valueOf(it) to prefs.getString(protocol.name + "_text", null))
            }
        }.toMap()
}
