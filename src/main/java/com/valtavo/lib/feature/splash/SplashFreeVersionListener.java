/*
 * A single class serves two listener roles, and the meaning of argument depends on which role
 * calls it. As the ErrorProDialog free-version listener, argument must be the billing Throwable.
 * As the connection diagnostic listener, it must be a Runnable. Any other object causes a
 * ClassCastException.
 */
package com.valtavo.lib.feature.splash;

import com.valtavo.lib.App;
import com.valtavo.lib.dialog.ErrorProDialog;
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticListener;

public final class SplashFreeVersionListener implements ErrorProDialog.FreeVersionListener, ConnectionDiagnosticListener {
    public final SplashActivity activity;
    public final Object argument;

    public SplashFreeVersionListener(SplashActivity splashActivity, Object obj) {
        this.activity = splashActivity;
        this.argument = obj;
    }

    /**
     * reserveRotation is set first, whatever the outcome. Nothing more happens once settings are
     * handled or Firestore mode is active. After that, a successful diagnostic with at least one
     * ping result retries through the runnable only when retryCount is at least 1 (with retryCount
     * 0 it does nothing), while a failure or an empty ping list goes to retryOrEmergency.
     */
    @Override // com.valtavo.lib.troubleshooting.ConnectionDiagnosticListener
    public void onDiagnosticFinished(boolean z) {
        Runnable runnable = (Runnable) this.argument;
        SplashActivity splashActivity = this.activity;
        splashActivity.reserveRotation = true;
        if (!splashActivity.settingsHandled && !App.firestoreMode) {
            if (z && splashActivity.diagnosticManager.pingResults.size() > 0) {
                if (splashActivity.retryCount >= 1) {
                    splashActivity.retryConnection(runnable);
                    return;
                }
                return;
            }
            splashActivity.retryOrEmergency();
        }
    }

    /**
     * The BILLING step is reported with the original billing error even though the user chose to
     * continue with the free version.
     */
    @Override // com.valtavo.lib.dialog.ErrorProDialog.FreeVersionListener
    public void onFree() {
        Throwable th = (Throwable) this.argument;
        this.activity.recordStepResult(SplashActivity.PreparingSteps.BILLING, th);
    }
}
