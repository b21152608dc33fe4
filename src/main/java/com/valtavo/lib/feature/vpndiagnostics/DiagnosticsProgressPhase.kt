package com.valtavo.lib.feature.vpndiagnostics

/** Phases of one protocol check, in order; [steps] is the share of the check's progress bar each one takes. */
enum class DiagnosticsProgressPhase(val steps: Int) {
    CONNECT(10),
    STABILIZE_TUNNEL(15),
    IP_CHECK(10),
    SPEED_PREPARE(5),
    PING(10),
    DOWNLOAD(25),
    UPLOAD(25),
}
