/*
 * Shows a processing dialog, runs the diagnostics, or shows the result, all through a shared
 * diagnostic manager. The integer task code picks which one. The manager holds the shared state:
 * the cached fragment manager, the current processing dialog and the running flag.
 */
package app.diagnostics

import android.util.Log

import com.valtavo.lib.dialog.DiagnosticCheckingDialog
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager
import com.valtavo.lib.troubleshooting.ProcessingDialogListener

/**
 * Runs one of the diagnostic manager's tasks, selected by [taskType]:
 * showing the processing dialog, running the diagnostics, or showing the result.
 */
class ConnectionDiagnosticTask(
    val manager: ConnectionDiagnosticManager,
    val taskType: Int
) : Runnable {
    /**
     * Code 0 shows the dialog and code 1 runs the diagnostics. Any other value falls to the result
     * branch.
     */
    companion object {
        private const val RUN_DIAGNOSTIC = 1
        private const val SHOW_PROCESSING_DIALOG = 0
        private const val TAG = "ConnectionDiagnosticManager"
        private const val DIALOG_TAG = "DiagnosticCheckingDialog"
    }

    override fun run() {
        when (taskType) {
            SHOW_PROCESSING_DIALOG -> {
                val activity = manager.activity
                activity.isFinishing
                // The fragment manager is taken from the activity on the first call and cached on
                // the manager for later tasks.
                if (manager.fragmentManager == null) {
                    manager.fragmentManager = activity.supportFragmentManager
                }
                val existing = manager.fragmentManager?.findFragmentByTag(DIALOG_TAG)
                // A new dialog is built only when no fragment with this tag exists or it is not
                // attached, so repeated requests don't stack duplicates.
                if (existing == null || !existing.isAdded) {
                    try {
                        val fragmentManager = manager.fragmentManager!!
                        fragmentManager.isStateSaved
                        fragmentManager.fragments.size
                        val dialog = DiagnosticCheckingDialog()
                        dialog.setListener(ProcessingDialogListener(manager))
                        manager.processingDialog = dialog
                        // showNow commits synchronously, which Android rejects once state is
                        // saved, so show() queues the transaction instead.
                        if (!fragmentManager.isStateSaved) {
                            manager.processingDialog?.showNow(fragmentManager, DIALOG_TAG)
                        } else {
                            manager.processingDialog?.show(fragmentManager, DIALOG_TAG)
                        }
                        try {
                            // Runs any queued show transaction now. A failure here is logged but
                            // does not discard the dialog.
                            fragmentManager.executePendingTransactions()
                        } catch (e: Exception) {
                            Log.e(TAG, "showProcessingDialog: executePendingTransactions failed", e)
                        }
                        val shown = fragmentManager.findFragmentByTag(DIALOG_TAG)
                        shown?.isAdded
                        shown?.isVisible
                    } catch (e: Exception) {
                        Log.e(TAG, "showProcessingDialog: failed to show dialog", e)
                        // Drops the reference so the manager does not keep a dialog that never
                        // appeared.
                        manager.processingDialog = null
                    }
                }
            }
            RUN_DIAGNOSTIC -> {
                // The flag is captured first so that finally resets it to false even if
                // runDiagnostics throws.
                val finishSignal = manager.isRunning
                try {
                    manager.runDiagnostics()
                } finally {
                    finishSignal.set(false)
                }
            }
            else -> if (manager.hasPendingResult()) {
                manager.showDiagnosticResult()
            }
        }
    }
}
