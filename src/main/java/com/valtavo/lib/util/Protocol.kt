package com.valtavo.lib.util

/** VPN protocols of the app, with the server-list prefix each one uses (key_protocol). */
enum class Protocol(val prefix: String) {
    OPENVPN(""),
    SS("ss_"),
    WG("wg_");

    companion object {
        fun fromPrefix(prefix: String?): Protocol = values().firstOrNull { it.prefix == prefix } ?: WG
    }
}
