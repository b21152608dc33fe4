package com.valtavo.lib.troubleshooting

/** The process-wide emergency mode: created by the splash, taken over by the main screen. */
object EmergencyModeProvider {
    @JvmStatic
    var emergencyMode: EmergencyMode? = null
}
