package com.valtavo.lib.troubleshooting

/** Hears every state change of an [EmergencyMode]. */
interface EmergencyModeCallback {
    fun applyEmergencyState(state: EmergencyMode.State)
}
