/*
 * When run, forwards one progress update to the speed-test callback, truncating both doubles to
 * Int: 42.9 of 100.0 becomes 42 of 100.
 */
package com.valtavo.lib.feature.vpndiagnostics

import kotlin.jvm.internal.Ref

class CallbackProgressRunnable(
    private val finished: Ref.BooleanRef,
    private val reportEnabled: Boolean,
    private val peakSpeed: Double,
    private val callback: SpeedTestHelper.SpeedTestCallback,
    private val progress: Double,
    private val total: Double,
) : Runnable {
    override fun run() {
        // Skipped once the shared finished flag is set, when reporting is off, or when there is no
        // positive peak speed.
        if (!finished.element && reportEnabled && peakSpeed > 0.0) {
            callback.onProgress(progress.toInt(), total.toInt())
        }
    }
}
