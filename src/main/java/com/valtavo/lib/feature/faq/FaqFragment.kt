package com.valtavo.lib.feature.faq

import android.widget.ListView
import com.google.gson.Gson
import com.valtavo.lib.R
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.pojo.Faq
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.historylist.ListScreenFragment
import com.valtavo.lib.feature.historylist.showTwoLines
import javax.inject.Inject

/** The questions and answers stored under key_faq; fetched for the app's language when none is stored yet. */
class FaqFragment : ListScreenFragment(R.string.faq_empty) {
    @Inject
    lateinit var repository: Repository
    @Inject
    lateinit var settingPreferences: SettingPreferences

    override fun load(list: ListView) {
        val stored = settingPreferences.prefs.getString("key_faq", "") ?: ""
        if (stored.isNotEmpty()) {
            return show(list, stored)
        }
        load(repository.getFaq(settingPreferences.getLanguage())) { faq ->
            val json = if (faq == null) "" else Gson().toJson(faq).also {
                settingPreferences.prefs.edit().putLong("key_faq_time", System.currentTimeMillis()).putString("key_faq", it).apply()
            }
            show(list, json)
        }
    }

    private fun show(list: ListView, json: String) {
        val items = if (json.isEmpty()) emptyArray() else settingPreferences.gson.fromJson(json, Array<Faq>::class.java) ?: emptyArray()
        showTwoLines(list, items.map { it.question to it.answer })
    }
}
