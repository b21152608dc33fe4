package com.valtavo.lib.feature.historylist

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.valtavo.lib.R
import com.valtavo.lib.data.pojo.HistoryItem
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.feature.dashboard.HistoryTimeFunction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import javax.inject.Inject

/** The connections the dashboard recorded, newest first. */
class HistoryListFragment : BaseFragment() {
    @Inject
    lateinit var repository: Repository
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_screen_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<ListView>(R.id.screenList)
        list.emptyView = view.findViewById<TextView>(R.id.screenEmpty).apply { setText(R.string.history_empty) }
        disposables.add(repository.loadHistory().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> show(list, (items as List<*>).filterIsInstance<HistoryItem>()) }, { show(list, emptyList()) }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun show(list: ListView, items: List<HistoryItem>) {
        val context = context ?: return
        val rows = items.sortedWith(Comparator.comparingLong<HistoryItem>(HistoryTimeFunction()).reversed()).map {
            mapOf(
                "server" to (it.server?.let { server -> server.name + " · " + server.country } ?: ""),
                "time" to DateFormat.getDateFormat(context).format(Date(it.time)) + " " + DateFormat.getTimeFormat(context).format(Date(it.time))
            )
        }
        list.adapter = SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
            arrayOf("server", "time"), intArrayOf(android.R.id.text1, android.R.id.text2))
    }
}
