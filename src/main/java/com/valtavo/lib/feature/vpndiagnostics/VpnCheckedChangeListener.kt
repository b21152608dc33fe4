/*
 * Passes every checked-state change of the toggle to the fragment's presenter, sending only the
 * new state and ignoring which button fired it.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.widget.CompoundButton

class VpnCheckedChangeListener(
    private val fragment: VpnDiagnosticsFragment,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        fragment.presenter().onToggleChanged(isChecked)
    }

}
