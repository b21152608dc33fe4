package com.valtavo.lib.feature

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valtavo.lib.R
import com.valtavo.lib.TestEnv
import com.valtavo.lib.feature.naviagation.NavigationActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** NavigationActivity on the API stand-in with its home screen loaded; [open] clicks a drawer tab. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    lateinit var env: TestEnv
    lateinit var nav: NavigationActivity

    @Before
    fun start() {
        env = TestEnv.start()
        nav = home(Robolectric.setupActivity(NavigationActivity::class.java))
    }

    @After
    fun stop() = env.stop()

    /** Waits until the home screen shows a server. */
    fun home(nav: NavigationActivity): NavigationActivity {
        val name = nav.findViewById<TextView>(R.id.serverName)
        TestEnv.waitFor({ name.text.isNotEmpty() && name.text.toString() != nav.getString(R.string.dashboard_choose_server) }, 20000)
        return nav
    }

    /** Clicks a drawer tab; the root view of the screen it shows. */
    fun open(tab: Int): View {
        val fragments = nav.supportFragmentManager
        val before = fragments.findFragmentById(R.id.fragmentContainerRL)
        nav.findViewById<View>(tab).performClick()
        var shown: Fragment? = null
        TestEnv.waitFor({ fragments.findFragmentById(R.id.fragmentContainerRL).also { shown = it } !== before && shown?.view != null }, 5000)
        return shown!!.requireView()
    }

    /** The first lines of a list's rows once it has [count] of them. */
    fun rows(list: ListView, count: Int): List<String> {
        TestEnv.waitFor({ (list.adapter?.count ?: 0) >= count }, 10000)
        return (0 until list.adapter.count).map { list.adapter.getItem(it).let { row -> (row as? Map<*, *>)?.values?.first() ?: row }.toString() }
    }
}
