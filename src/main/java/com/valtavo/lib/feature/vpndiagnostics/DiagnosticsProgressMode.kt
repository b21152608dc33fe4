package com.valtavo.lib.feature.vpndiagnostics

/** Which phases a protocol check runs: all of them, or only up to the IP check (speed test off). */
enum class DiagnosticsProgressMode(val lastPhase: DiagnosticsProgressPhase) {
    FULL(DiagnosticsProgressPhase.UPLOAD),
    WITHOUT_SPEED_TEST(DiagnosticsProgressPhase.IP_CHECK),
}
