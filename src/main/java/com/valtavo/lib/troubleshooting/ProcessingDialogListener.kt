package com.valtavo.lib.troubleshooting

import com.valtavo.lib.dialog.DiagnosticCheckingDialog

/** The user stopped the check in the processing dialog: the run's result is dropped and the "unable to connect" choice is offered. */
class ProcessingDialogListener(val manager: ConnectionDiagnosticManager) : DiagnosticCheckingDialog.Listener {
    override fun onCancelCheck() {
        manager.cancelled = true
        manager.processingDialog = null
        manager.showUnableToConnectDialogAction?.invoke()
    }
}
