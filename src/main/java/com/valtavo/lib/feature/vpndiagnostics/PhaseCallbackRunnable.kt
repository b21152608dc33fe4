/*
 * Delivers one speed sample to the callback: phase 0 reports download progress, and any other
 * phase reports upload progress. A set cancelled flag suppresses both. The matching finished
 * callback fires at most once per shared reported flag, and only when progress has reached 1.0 and
 * isDownload or isUpload is set.
 */
package com.valtavo.lib.feature.vpndiagnostics

import kotlin.jvm.internal.Ref

class PhaseCallbackRunnable(
    private val cancelled: Ref.BooleanRef,
    private val callback: SpeedTestHelper.SpeedTestCallback,
    private val speed: Double,
    private val progress: Double,
    private val reported: Ref.BooleanRef,
    private val isDownload: Boolean,
    private val isUpload: Boolean,
    private val phase: Int,
) : Runnable {
    override fun run() {
        if (phase == 0) {
            if (!cancelled.element) {
                callback.onDownloadProgress(speed)
                if (progress >= 1.0 && !reported.element && (isDownload || isUpload)) {
                    // The flag is set before the callback, so a later sample sharing this flag
                    // cannot report finished again.
                    reported.element = true
                    callback.onDownloadFinished(speed)
                }
            }
        } else {
            if (!cancelled.element) {
                callback.onUploadProgress(speed)
                if (progress >= 1.0 && !reported.element && (isDownload || isUpload)) {
                    reported.element = true
                    callback.onUploadFinished(speed)
                }
            }
        }
    }

}
