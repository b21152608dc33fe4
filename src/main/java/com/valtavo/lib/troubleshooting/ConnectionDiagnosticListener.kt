package com.valtavo.lib.troubleshooting

/** Told when a diagnostic run ends; [success] = at least one API host answered. */
interface ConnectionDiagnosticListener {
    fun onDiagnosticFinished(success: Boolean)
}
