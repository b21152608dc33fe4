package com.valtavo.lib.feature.historylist

import android.text.format.DateFormat
import android.widget.ListView
import com.valtavo.lib.R
import com.valtavo.lib.data.pojo.HistoryItem
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.dashboard.HistoryTimeFunction
import java.util.Date
import javax.inject.Inject

/** The connections the dashboard recorded, newest first. */
class HistoryListFragment : ListScreenFragment(R.string.history_empty) {
    @Inject
    lateinit var repository: Repository

    override fun load(list: ListView) = load(repository.loadHistory()) { items ->
        val rows = (items as? List<*>).orEmpty().filterIsInstance<HistoryItem>()
            .sortedWith(Comparator.comparingLong<HistoryItem>(HistoryTimeFunction()).reversed()).map {
                val date = Date(it.time)
                (it.server?.let { server -> server.name + " · " + server.country } ?: "") to
                    DateFormat.getDateFormat(list.context).format(date) + " " + DateFormat.getTimeFormat(list.context).format(date)
            }
        showTwoLines(list, rows)
    }
}
