package com.valtavo.lib.feature.filter

import android.widget.ArrayAdapter
import android.widget.ListView
import com.valtavo.lib.R
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.pojo.SplitTunnelSettings
import com.valtavo.lib.feature.historylist.ListScreenFragment
import io.reactivex.Single
import javax.inject.Inject

/** Split tunnel: the installed apps, each one switchable out of the tunnel (key_split_tunnel). */
class FilterFragment : ListScreenFragment(R.string.filter_apps_empty) {
    @Inject
    lateinit var settingPreferences: SettingPreferences

    override fun load(list: ListView) {
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        val packageManager = requireContext().packageManager
        val ownPackage = requireContext().packageName
        load(Single.fromCallable {
            packageManager.getInstalledApplications(0)
                .filter { it.packageName != ownPackage && packageManager.getLaunchIntentForPackage(it.packageName) != null }
                .map { Pair(it.packageName, packageManager.getApplicationLabel(it).toString()) }
                .sortedBy { it.second.lowercase() }
        }) { show(list, it.orEmpty()) }
    }

    private fun show(list: ListView, apps: List<Pair<String, String>>) {
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_multiple_choice, apps.map { it.second })
        val excluded = settingPreferences.getSplitTunnelSettings().getApps()
        apps.forEachIndexed { i, app -> list.setItemChecked(i, excluded.contains(app.first)) }
        list.setOnItemClickListener { _, _, _, _ ->
            val settings = SplitTunnelSettings()
            settings.setApps(apps.filterIndexed { i, _ -> list.isItemChecked(i) }.map { it.first })
            settingPreferences.prefs.edit().putString("key_split_tunnel", settingPreferences.gson.toJson(settings)).apply()
        }
    }
}
