package com.valtavo.lib.feature.vpndiagnostics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valtavo.lib.R
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.util.Protocol
import javax.inject.Inject

/**
 * Test Lab: protocol checks (one or all), services and website reachability, and the ways to the speed test,
 * WebRTC leak check and GPS mock screens.
 */
class VpnDiagnosticsFragment : BaseFragment(), VpnDiagnosticsView {

    @Inject
    lateinit var diagnosticsPresenter: VpnDiagnosticsPresenter

    @Inject
    lateinit var settingPreferences: SettingPreferences

    var currentProtocol: Protocol? = null
    var sectionDetailsExpanded = false
    var autoModeDetailsExpanded = false
    var speedTestDetailsExpanded = false
    var webrtcDetailsExpanded = false
    var servicesDetailsExpanded = false
    var websiteCheckDetailsExpanded = false
    var serviceFilter = 1
    val serviceResults = LinkedHashMap<String, ServiceChecker.ServiceResult>()
    private val protocolDetails = HashMap<Protocol, String>()

    lateinit var tvStatus: TextView
    lateinit var tvProgress: TextView
    lateinit var progressDiagnostics: ProgressBar
    lateinit var tvOpenvpnStatus: TextView
    lateinit var tvSsStatus: TextView
    lateinit var tvWgStatus: TextView
    lateinit var tvSectionDetails: TextView
    lateinit var btnSectionDetails: TextView
    lateinit var tvAutoModeDetails: TextView
    lateinit var btnAutoModeDetails: TextView
    lateinit var tvSpeedTestDetails: TextView
    lateinit var btnSpeedTestDetails: TextView
    lateinit var tvWebrtcDetails: TextView
    lateinit var btnWebrtcDetails: TextView
    lateinit var tvServicesResult: TextView
    lateinit var btnServiceFilter: TextView
    lateinit var tvServicesDetails: TextView
    lateinit var btnServicesDetails: TextView
    lateinit var etWebsiteUrl: EditText
    lateinit var tvWebsiteResult: TextView
    lateinit var tvWebsiteCheckDetails: TextView
    lateinit var btnWebsiteCheckDetails: TextView
    private lateinit var checkButtons: List<View>

    fun presenter(): VpnDiagnosticsPresenter = diagnosticsPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vpn_diagnostics, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvStatus = view.findViewById(R.id.tv_status)
        tvProgress = view.findViewById(R.id.tv_progress)
        progressDiagnostics = view.findViewById(R.id.progress_diagnostics)
        tvOpenvpnStatus = view.findViewById(R.id.tv_openvpn_status)
        tvSsStatus = view.findViewById(R.id.tv_ss_status)
        tvWgStatus = view.findViewById(R.id.tv_wg_status)
        tvSectionDetails = view.findViewById(R.id.tv_section_details)
        btnSectionDetails = view.findViewById(R.id.btn_section_details)
        tvAutoModeDetails = view.findViewById(R.id.tv_auto_mode_details)
        btnAutoModeDetails = view.findViewById(R.id.btn_auto_mode_details)
        tvSpeedTestDetails = view.findViewById(R.id.tv_speed_test_details)
        btnSpeedTestDetails = view.findViewById(R.id.btn_speed_test_details)
        tvWebrtcDetails = view.findViewById(R.id.tv_webrtc_details)
        btnWebrtcDetails = view.findViewById(R.id.btn_webrtc_details)
        tvServicesResult = view.findViewById(R.id.tv_services_result)
        btnServiceFilter = view.findViewById(R.id.btn_service_filter)
        tvServicesDetails = view.findViewById(R.id.tv_services_details)
        btnServicesDetails = view.findViewById(R.id.btn_services_details)
        etWebsiteUrl = view.findViewById(R.id.et_website_url)
        tvWebsiteResult = view.findViewById(R.id.tv_website_result)
        tvWebsiteCheckDetails = view.findViewById(R.id.tv_website_check_details)
        btnWebsiteCheckDetails = view.findViewById(R.id.btn_website_check_details)
        val actions = listOf(
            R.id.btn_section_details, R.id.btn_check_website, R.id.btn_test_openvpn, R.id.btn_start_diagnostics,
            R.id.btn_test_ss, R.id.btn_test_wg, R.id.btn_test_all, R.id.row_openvpn, R.id.row_ss, R.id.row_wg,
            R.id.btn_auto_mode_details, R.id.btn_speed_test_details, R.id.btn_speed_test, R.id.btn_gps_mock,
            R.id.btn_webrtc_details, R.id.btn_webrtc, R.id.btn_services_details, R.id.btn_check_services,
            R.id.btn_service_filter, R.id.btn_website_check_details,
        )
        actions.forEachIndexed { action, id -> view.findViewById<View>(id).setOnClickListener(VpnDiagnosticsClickListener(this, action)) }
        checkButtons = listOf(R.id.btn_test_openvpn, R.id.btn_test_ss, R.id.btn_test_wg, R.id.btn_test_all, R.id.btn_start_diagnostics)
            .map { view.findViewById<Button>(it) }
        view.findViewById<CompoundButton>(R.id.switch_speed_test).setOnCheckedChangeListener(VpnCheckedChangeListener(this))
        currentProtocol = Protocol.fromPrefix(settingPreferences.getProtocolPrefix())
        resetView()
        diagnosticsPresenter.attachView(this)
    }

    override fun onDestroyView() {
        diagnosticsPresenter.detachView()
        super.onDestroyView()
    }

    /** Asks before an action that switches the app's protocol (and its connection). */
    fun confirmAndRun(action: Runnable) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.diagnostics_confirm_switch)
            .setPositiveButton(android.R.string.ok) { _, _ -> action.run() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Shows the details of the protocol's last result in the section's details. */
    fun onProtocolClicked(protocol: Protocol) {
        tvSectionDetails.text = protocolDetails[protocol] ?: getString(R.string.diagnostics_not_checked)
        sectionDetailsExpanded = true
        tvSectionDetails.visibility = View.VISIBLE
        btnSectionDetails.text = getString(R.string.hide_log)
    }

    /** Lists the service results of the current filter (1 = all, else that category). */
    fun applyServiceFilter() {
        btnServiceFilter.text = resources.getStringArray(R.array.diagnostics_service_filters)[serviceFilter - 1]
        tvServicesDetails.text = serviceResults.values
            .filter { serviceFilter == 1 || it.service.category == serviceFilter }
            .joinToString("\n") { "${it.service.icon} ${it.service.name}: " + getString(if (it.ok) R.string.diagnostics_ok else R.string.diagnostics_failed) }
    }

    fun showServicesResult(passed: Int, total: Int, failed: Int) {
        tvServicesResult.text = getString(R.string.diagnostics_services_result, passed, total, failed)
    }

    private fun statusView(protocol: Protocol): TextView = when (protocol) {
        Protocol.OPENVPN -> tvOpenvpnStatus
        Protocol.SS -> tvSsStatus
        Protocol.WG -> tvWgStatus
    }

    override fun showStatus(status: String) {
        tvStatus.text = status
    }

    override fun showProtocolResult(
        protocol: Protocol,
        protocolCheckStatus: VpnProtocolChecker.ProtocolCheckStatus,
        statusText: String?,
        detailedStatus: VpnProtocolChecker.DetailedStatus?,
        avgRtt: Float?
    ) {
        val statusView = statusView(protocol)
        when (protocolCheckStatus) {
            VpnProtocolChecker.ProtocolCheckStatus.CHECKING -> {
                statusView.text = getString(R.string.diagnostics_checking)
                return
            }
            VpnProtocolChecker.ProtocolCheckStatus.OK -> {
                statusView.text = getString(R.string.diagnostics_ok)
                statusView.setTextColor(requireContext().getColor(R.color.colorAccent))
            }
            VpnProtocolChecker.ProtocolCheckStatus.FAILED -> {
                statusView.text = getString(R.string.diagnostics_failed)
                statusView.setTextColor(requireContext().getColor(R.color.error_red))
            }
        }
        protocolDetails[protocol] = listOfNotNull(statusText, detailedStatus?.toString()).joinToString("\n")
        val line = "${protocol.name}: ${statusText ?: protocolCheckStatus.name}"
        tvSectionDetails.text = if (tvSectionDetails.text.isEmpty()) line else "${tvSectionDetails.text}\n$line"
    }

    override fun showServiceResults(results: Map<String, Any>) {
        serviceResults.clear()
        results.forEach { (name, result) -> if (result is ServiceChecker.ServiceResult) serviceResults[name] = result }
        applyServiceFilter()
    }

    override fun setButtonEnabled(enabled: Boolean) {
        checkButtons.forEach { it.isEnabled = enabled }
    }

    override fun setChecking(isChecking: Boolean) {
        progressDiagnostics.visibility = if (isChecking) View.VISIBLE else View.GONE
        tvStatus.text = getString(if (isChecking) R.string.diagnostics_checking else R.string.diagnostics_idle)
    }

    override fun setProtocolChecking(isChecking: Boolean, protocol: Protocol) {
        statusView(protocol).alpha = if (isChecking) 0.6f else 1f
    }

    override fun showLoading() {
        progressDiagnostics.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressDiagnostics.visibility = View.GONE
    }

    override fun showError(message: String) {
        tvStatus.text = message
        tvStatus.setTextColor(requireContext().getColor(R.color.error_red))
    }

    override fun updateProgress(progress: Int, phase: DiagnosticsProgressPhase, protocol: Protocol?) {
        progressDiagnostics.progress = progress
        tvProgress.text = getString(R.string.diagnostics_progress_format, progress, protocol?.name ?: "", phase.name)
    }

    override fun showCompletion() {
        progressDiagnostics.progress = 100
        tvStatus.text = getString(R.string.diagnostics_completed)
    }

    override fun resetView() {
        Protocol.values().forEach {
            statusView(it).text = getString(R.string.diagnostics_not_checked)
            statusView(it).alpha = 1f
            statusView(it).setTextColor(tvProgress.textColors)
        }
        protocolDetails.clear()
        tvSectionDetails.text = ""
        progressDiagnostics.progress = 0
        tvProgress.text = ""
        tvStatus.text = getString(R.string.diagnostics_idle)
    }

    override fun showWebsiteResult(website: String, success: Boolean) {
        tvWebsiteResult.text = getString(if (success) R.string.diagnostics_website_ok else R.string.diagnostics_website_failed, website)
        tvWebsiteResult.setTextColor(requireContext().getColor(if (success) R.color.colorAccent else R.color.error_red))
        val line = tvWebsiteResult.text.toString()
        tvWebsiteCheckDetails.text = if (tvWebsiteCheckDetails.text.isEmpty()) line else "${tvWebsiteCheckDetails.text}\n$line"
    }

    override fun resetWebsiteStatus() {
        tvWebsiteResult.text = ""
    }
}
