package com.valtavo.lib.feature.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.Toast
import com.valtavo.lib.Preferences
import com.valtavo.lib.R
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.valtavo.lib.util.Protocol
import javax.inject.Inject

/** The settings screen; theme, language and protocol take effect after a restart. */
class SettingFragment : BaseFragment() {
    @Inject
    lateinit var settingPreferences: SettingPreferences

    private val themeIds = listOf(R.id.settingThemeSystem, R.id.settingThemeLight, R.id.settingThemeDark)
    private val protocolIds = listOf(R.id.settingProtocolOpenVpn, R.id.settingProtocolShadowsocks, R.id.settingProtocolWireGuard)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = settingPreferences.prefs
        val theme = view.findViewById<RadioGroup>(R.id.settingTheme)
        theme.check(themeIds[prefs.getInt("key_theme", 0)])
        theme.setOnCheckedChangeListener { _, id ->
            prefs.edit().putInt("key_theme", themeIds.indexOf(id)).commit()
            restart()
        }
        val protocol = view.findViewById<RadioGroup>(R.id.settingProtocol)
        protocol.check(protocolIds[Protocol.fromPrefix(settingPreferences.getProtocolPrefix()).ordinal])
        protocol.setOnCheckedChangeListener { _, id ->
            prefs.edit().putString("key_protocol", Protocol.values()[protocolIds.indexOf(id)].prefix).commit()
            // The saved server list is the old protocol's: the next load comes from the API (as observeServers does)
            Preferences(requireContext()).sharedPreferences.edit().putLong("key_last_load_time" + settingPreferences.getLanguage(), 0L).commit()
            restart()
        }
        bindSwitch(view, R.id.settingEnglish, "key_eng", false) { restart() }
        bindSwitch(view, R.id.settingPingServer, "key_ping_server", false)
        bindSwitch(view, R.id.settingMinClients, "key_find_min_clients_server", true)
        bindSwitch(view, R.id.settingExitDialog, "key_exit_dialog", false)
        bindSwitch(view, R.id.settingSkipAppOpen, "key_skip_app_open", false)
        // The status notification is for while the VPN is off
        bindSwitch(view, R.id.settingStatusService, "key_status_service", false) {
            (activity as? NavigationActivity)?.toggleStatusService(it && !settingPreferences.isConnected())
        }
        view.findViewById<View>(R.id.settingConsent).setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            GoogleMobileAdsConsentManager.showConsentFormAgain(activity, {}, {
                activity.runOnUiThread { Toast.makeText(activity, R.string.settings_consent_unavailable, Toast.LENGTH_SHORT).show() }
            })
        }
    }

    private fun bindSwitch(view: View, id: Int, key: String, default: Boolean, onChange: (Boolean) -> Unit = {}) {
        val button = view.findViewById<CompoundButton>(id)
        button.isChecked = settingPreferences.prefs.getBoolean(key, default)
        button.setOnCheckedChangeListener { _, checked ->
            settingPreferences.prefs.edit().putBoolean(key, checked).commit()
            onChange(checked)
        }
    }

    private fun restart() {
        (activity as? NavigationActivity)?.scheduleRestart()
    }
}
