package com.valtavo.lib.feature.historylist

import com.valtavo.lib.R
import com.valtavo.lib.data.pojo.HistoryItem
import com.valtavo.lib.data.pojo.Server
import com.valtavo.lib.feature.ScreenTest
import org.junit.Assert.assertEquals
import io.reactivex.schedulers.Schedulers
import org.junit.Test

class HistoryListFragmentTest : ScreenTest() {
    @Test
    fun listsRecordedConnectionsNewestFirst() {
        fun item(name: String, time: Long) = HistoryItem(Server().apply { this.name = name; country = "Germany" }, time)
        // Recorded as the dashboard records a connection, the older one last.
        nav.repository.syncHistory(listOf(item("Berlin", 2000), item("Frankfurt", 1000), item("Tokyo", 3000))).subscribeOn(Schedulers.io()).blockingGet()
        val view = open(R.id.historyTab)
        assertEquals(listOf("Tokyo · Germany", "Berlin · Germany", "Frankfurt · Germany"), rows(view.findViewById(R.id.screenList), 3))
    }
}
