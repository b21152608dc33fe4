package com.valtavo.lib.troubleshooting

/** Phase of a [ConnectionDiagnosticManager] run. */
enum class DiagnosticState {
    IDLE,
    PROCESSING,
    COMPLETED
}
