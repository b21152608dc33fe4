package com.valtavo.lib.feature.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.google.gson.Gson
import com.valtavo.lib.R
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.pojo.Faq
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.base.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** The questions and answers stored under key_faq; fetched for the app's language when none is stored yet. */
class FaqFragment : BaseFragment() {
    @Inject
    lateinit var repository: Repository
    @Inject
    lateinit var settingPreferences: SettingPreferences
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_screen_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<ListView>(R.id.screenList)
        list.emptyView = view.findViewById<TextView>(R.id.screenEmpty).apply { setText(R.string.faq_empty) }
        val stored = settingPreferences.prefs.getString("key_faq", "") ?: ""
        if (stored.isNotEmpty()) {
            show(list, stored)
            return
        }
        disposables.add(repository.getFaq(settingPreferences.getLanguage()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ faq ->
                val json = Gson().toJson(faq)
                settingPreferences.prefs.edit().putLong("key_faq_time", System.currentTimeMillis()).putString("key_faq", json).apply()
                show(list, json)
            }, { show(list, "") }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun show(list: ListView, json: String) {
        val context = context ?: return
        val items = if (json.isEmpty()) emptyList() else settingPreferences.gson.fromJson(json, Array<Faq>::class.java)?.toList() ?: emptyList()
        val rows = items.map { mapOf("question" to it.question, "answer" to it.answer) }
        list.adapter = SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
            arrayOf("question", "answer"), intArrayOf(android.R.id.text1, android.R.id.text2))
    }
}
