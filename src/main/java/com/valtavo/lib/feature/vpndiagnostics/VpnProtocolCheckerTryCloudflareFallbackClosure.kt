package com.valtavo.lib.feature.vpndiagnostics

import android.util.Log

internal class VpnProtocolCheckerTryCloudflareFallbackClosure : SpeedTestHelper.SpeedTestCallback {
    
    override fun onPingResult(ping: Int, jitter: Int) {
        throw NullPointerException()
    }
    
    override fun onDownloadProgress(mbps: Double) {}
    override fun onDownloadFinished(mbps: Double) {}
    override fun onUploadProgress(mbps: Double) {}
    override fun onUploadFinished(mbps: Double) {}
    
    override fun onError(error: String) {
        Log.e("VpnDiagnostics", "tryCloudflareFallback: Cloudflare ping error - $error")
        throw NullPointerException()
    }
}
