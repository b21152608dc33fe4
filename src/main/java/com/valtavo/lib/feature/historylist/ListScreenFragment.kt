package com.valtavo.lib.feature.historylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.valtavo.lib.R
import com.valtavo.lib.feature.base.BaseFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** A drawer screen of one list (History, FAQ, Filter), filled by [load]; [emptyText] shows while it has no rows. */
abstract class ListScreenFragment(private val emptyText: Int) : BaseFragment() {
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_screen_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<ListView>(R.id.screenList)
        list.emptyView = view.findViewById<TextView>(R.id.screenEmpty).apply { setText(emptyText) }
        load(list)
    }

    abstract fun load(list: ListView)

    /** Runs [source] off the main thread; [show] gets its result on the main thread, null when it failed. */
    fun <T> load(source: Single<T>, show: (T?) -> Unit) {
        disposables.add(source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ show(it) }, { show(null) }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}

/** Shows two lines a row (title, text). */
fun showTwoLines(list: ListView, rows: List<Pair<String?, String?>>) {
    list.adapter = SimpleAdapter(list.context, rows.map { mapOf("1" to it.first, "2" to it.second) }, android.R.layout.simple_list_item_2,
        arrayOf("1", "2"), intArrayOf(android.R.id.text1, android.R.id.text2))
}
