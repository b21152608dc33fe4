package com.valtavo.lib.feature.vpndiagnostics

import android.widget.EditText
import android.widget.TextView
import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.TestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The speed test, WebRTC and GPS screens, opened from the Test Lab of the navigation screen. */
class TestLabScreensTest : LabSetup() {
    /** No test server in the API's settings: the public list (stand-in), whose first server fails (404). */
    @Test
    fun speedTest() {
        click(root, R.id.btn_speed_test)
        val speed = shown(lab.requireActivity(), SpeedTestFragment::class.java)
        click(speed.requireView(), R.id.btn_start_test)
        TestEnv.waitFor({ !speed.isRunning }, 60000)
        val log = speed.tvDiagnosticLogs.text.toString()
        assertTrue(log, "Error on server 1/2" in log && "Completed on server: good" in log)
        for (value in listOf(speed.tvPing, speed.tvDownloadSpeed, speed.tvUploadSpeed)) assertTrue(log, value.text.toString().toDouble() > 0)
        // The ping asks for the latency file, not a test image; the upload runs parallel streams.
        assertTrue("/good/latency.txt" in LabStandIn.paths)
        assertTrue(LabStandIn.mostUploadsAtOnce.get() > 1)
    }

    @Test
    fun webRtcCheck() {
        App.vpnSessionActive = true
        LabStandIn.ip = "198.51.100.7"
        click(root, R.id.btn_webrtc)
        val rtc = shown(lab.requireActivity(), WebRtcCheckFragment::class.java)
        val cases = listOf(
            listOf("c:candidate:1 1 udp 2122260223 192.168.1.5 40000 typ host", "c:candidate:2 1 udp 1686052607 203.0.113.9 40001 typ srflx") to "Leak detected",
            listOf("c:candidate:2 1 udp 1686052607 198.51.100.7 40001 typ srflx") to "Tunnel address only",
            emptyList<String>() to "Nothing to compare",
        )
        for ((candidates, verdict) in cases) {
            click(rtc.requireView(), R.id.btn_check)
            TestEnv.waitFor({ rtc.publicIp != null }, 10000)
            (candidates + "e:complete").forEach(rtc::onMessage)
            TestEnv.waitFor({ !rtc.running }, 10000)
            assertEquals(verdict, rtc.tvStatus.text.toString())
        }
    }

    @Test
    fun gpsMockRejectsLatitudeOutOfRange() {
        click(root, R.id.btn_gps_mock)
        val gps = shown(lab.requireActivity(), GpsMockFragment::class.java).requireView()
        gps.findViewById<EditText>(R.id.et_lat).setText("90.5")
        click(gps, R.id.btn_start)
        assertEquals(lab.getString(R.string.gps_mock_error_invalid_coords), gps.findViewById<TextView>(R.id.tv_status).text.toString())
    }
}
