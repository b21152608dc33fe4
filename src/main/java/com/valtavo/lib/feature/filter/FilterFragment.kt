package com.valtavo.lib.feature.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.valtavo.lib.R
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.pojo.SplitTunnelSettings
import com.valtavo.lib.feature.base.BaseFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** Split tunnel: the installed apps, each one switchable out of the tunnel (key_split_tunnel). */
class FilterFragment : BaseFragment() {
    @Inject
    lateinit var settingPreferences: SettingPreferences
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_screen_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<ListView>(R.id.screenList)
        list.emptyView = view.findViewById<TextView>(R.id.screenEmpty).apply { setText(R.string.filter_apps_empty) }
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        val packageManager = requireContext().packageManager
        val ownPackage = requireContext().packageName
        disposables.add(Single.fromCallable {
            packageManager.getInstalledApplications(0)
                .filter { it.packageName != ownPackage && packageManager.getLaunchIntentForPackage(it.packageName) != null }
                .map { Pair(it.packageName, packageManager.getApplicationLabel(it).toString()) }
                .sortedBy { it.second.lowercase() }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ apps -> show(list, apps) }, { show(list, emptyList()) }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun show(list: ListView, apps: List<Pair<String, String>>) {
        val context = context ?: return
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, apps.map { it.second })
        val excluded = settingPreferences.getSplitTunnelSettings().getApps()
        apps.forEachIndexed { i, app -> list.setItemChecked(i, excluded.contains(app.first)) }
        list.setOnItemClickListener { _, _, _, _ ->
            val settings = SplitTunnelSettings()
            settings.setApps(apps.filterIndexed { i, _ -> list.isItemChecked(i) }.map { it.first })
            settingPreferences.prefs.edit().putString("key_split_tunnel", settingPreferences.gson.toJson(settings)).apply()
        }
    }
}
