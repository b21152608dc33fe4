package com.valtavo.lib.feature.vpndiagnostics

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.TestEnv
import com.valtavo.lib.data.pojo.ServersResponse
import com.valtavo.lib.feature.dashboard.VpnConnector
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.valtavo.lib.util.Protocol
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/** Local stand-in of the IP service, the speed test servers (good/, bad/ answers 404) and the checked services (down/ answers 503). */
object LabStandIn {
    @Volatile var ip = "127.0.0.5"
    /** Paths asked for, and the most uploads (POST) it has received at once. */
    val paths: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val uploading = AtomicInteger()
    val mostUploadsAtOnce = AtomicInteger()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            paths.add(path)
            if (exchange.requestMethod == "POST") mostUploadsAtOnce.accumulateAndGet(uploading.incrementAndGet(), ::maxOf)
            exchange.requestBody.readAllBytes()
            if (exchange.requestMethod == "POST") uploading.decrementAndGet()
            val code = if ("bad" in path) 404 else if ("down" in path) 503 else 200
            val body = when {
                code != 200 || exchange.requestMethod != "GET" -> ByteArray(0)
                path == "/ip" -> ip.toByteArray()
                path == "/list" -> """[{"name":"bad","url":"${base}bad/up"},{"name":"good","url":"${base}good/up"}]""".toByteArray()
                "garbage" in path || "random" in path -> ByteArray(1 shl 20)
                else -> ByteArray(0)
            }
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
        start()
    }
    val host: String = "127.0.0.1:${http.address.port}/"
    val base: String = "http://$host"
}

/** The app's navigation screen (API stand-in data) with the Test Lab opened from its diagnostics tab. */
fun openTestLab(): VpnDiagnosticsFragment {
    IpCheckerHelper.ipServiceUrls = listOf(LabStandIn.base + "ip")
    SpeedTestServerFetcher.serverListUrl = LabStandIn.base + "list"
    ServiceChecker.urlTemplate = "http://%s/"
    val nav = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
    nav.findViewById<View>(R.id.diagnosticsTab).performClick()
    return shown(nav, VpnDiagnosticsFragment::class.java)
}

fun <T : Fragment> shown(nav: android.app.Activity, type: Class<T>): T {
    val fm = (nav as NavigationActivity).supportFragmentManager
    TestEnv.waitFor({ type.isInstance(fm.findFragmentById(R.id.fragmentContainerRL)) }, 10000)
    return type.cast(fm.findFragmentById(R.id.fragmentContainerRL))!!
}

fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()

fun waitText(view: TextView, timeoutMs: Long = 20000, done: (String) -> Boolean): String {
    TestEnv.waitFor({ done(view.text.toString()) }, timeoutMs)
    return view.text.toString()
}

/** Setup of the Test Lab tests: the app on the API stand-in, the Test Lab open. */
@RunWith(RobolectricTestRunner::class)
abstract class LabSetup {
    private lateinit var env: TestEnv
    lateinit var lab: VpnDiagnosticsFragment
    val root: View get() = lab.requireView()

    @Before
    fun setUp() {
        env = TestEnv.start()
        lab = openTestLab()
    }

    @After
    fun tearDown() = env.stop()
}

class VpnDiagnosticsTest : LabSetup() {

    /** Shadowsocks on the API's server 127.0.0.5: connect, settle, IP check, speed test (bad server, then good), disconnect. */
    @Test
    fun protocolCheck() {
        LabStandIn.ip = "127.0.0.5"
        click(root, R.id.btn_test_ss)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("OK", waitText(lab.tvSsStatus, 60000) { it == "OK" || it == "Failed" })
        click(root, R.id.row_ss)
        val details = lab.tvSectionDetails.text.toString()
        assertTrue(details, "ipOutcome=OK, speedTestServerId=2" in details)
        for (value in Regex("(pingMs|downloadMbps|uploadMbps)=([\\d.]+)").findAll(details).map { it.groupValues[2].toDouble() }.toList().also { assertEquals(3, it.size) })
            assertTrue(details, value > 0)

        // The public IP is not the server's (checked again, still not): FAILED. Without the speed test this time.
        LabStandIn.ip = "127.0.0.9"
        click(root, R.id.switch_speed_test)
        click(root, R.id.btn_test_ss)
        assertEquals("Failed", waitText(lab.tvSsStatus, 30000) { it == "OK" || it == "Failed" })
        click(root, R.id.row_ss)
        assertTrue(lab.tvSectionDetails.text.toString(), "IP check failed (retry)" in lab.tvSectionDetails.text)
    }

    /** A check while another server of its engine is connected (Tokyo, then Toronto): that tunnel's end does not fail the check. */
    @Test
    fun protocolCheckWhileATunnelOfItsEngineIsUp() {
        ShadowVpnService.setPrepareResult(null) // VPN permission granted
        click(root, R.id.switch_speed_test)
        val servers = Gson().fromJson(File("stubs/api-data/servers.json").readText(), ServersResponse::class.java).servers
        val connector = VpnConnector.getInstance(lab.requireContext())
        for ((up, button, status) in listOf(Triple("Tokyo", R.id.btn_test_ss, lab.tvSsStatus), Triple("Toronto", R.id.btn_test_openvpn, lab.tvOpenvpnStatus))) {
            val server = servers.first { it.name == up }
            connector.connect(Protocol.values()[server.type].prefix, server, 0).subscribe()
            TestEnv.waitFor({ connector.isConnected() }, 10000)
            LabStandIn.ip = servers.first { it.type == server.type }.ip // the checked server: the first of its engine
            click(root, button)
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            assertEquals(up, "OK", waitText(status, 30000) { it == "OK" || it == "Failed" })
        }
    }

    /** Firestore mode as the start reaches it (sticky Firestore window): Berlin's config comes from getDynamicConfig. */
    @Test
    fun protocolCheckInFirestoreMode() {
        TestEnv.startInFirestoreMode()
        assertTrue(App.firestoreMode)
        lab = openTestLab()
        LabStandIn.ip = "127.0.0.5"
        click(root, R.id.switch_speed_test)
        click(root, R.id.btn_test_ss)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("OK", waitText(lab.tvSsStatus, 30000) { it == "OK" || it == "Failed" })
        click(root, R.id.row_ss)
        assertTrue(lab.tvSectionDetails.text.toString(), "ipOutcome=OK" in lab.tvSectionDetails.text)
    }

    @Test
    fun servicesCheck() {
        ServiceChecker.services = listOf(
            ServiceChecker.Service(2, "Up", LabStandIn.host + "up", "+"),
            ServiceChecker.Service(3, "Down", LabStandIn.host + "down", "-"),
        )
        click(root, R.id.btn_check_services)
        assertEquals("Reachable: 1 of 2, unreachable: 1", waitText(lab.tvServicesResult) { it.isNotEmpty() })
        click(root, R.id.btn_service_filter)
        assertEquals("+ Up: OK", lab.tvServicesDetails.text.toString())
    }

    @Test
    fun websiteCheck() {
        click(root, R.id.btn_check_website)
        assertEquals(" is not reachable", waitText(lab.tvWebsiteResult) { it.isNotEmpty() })
        val site = LabStandIn.host.trimEnd('/')
        lab.etWebsiteUrl.setText(site)
        click(root, R.id.btn_check_website)
        assertEquals("$site is reachable", waitText(lab.tvWebsiteResult) { it.isNotEmpty() })
    }
}
