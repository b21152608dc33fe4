package com.valtavo.lib.feature.faq

import com.valtavo.lib.R
import com.valtavo.lib.TestEnv
import com.valtavo.lib.feature.ScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FaqFragmentTest : ScreenTest() {
    @Test
    fun showsStoredQuestionsAndFetchesWhenNoneStored() {
        val prefs = nav.settingPreferences.prefs
        // The dashboard stores the stand-in's FAQ a few seconds after it loads.
        TestEnv.waitFor({ prefs.getString("key_faq", "")!!.isNotEmpty() }, 10000)
        prefs.edit().putString("key_faq", "[{\"question\":\"Stored?\",\"answer\":\"Yes\"}]").commit()
        assertEquals(listOf("Stored?"), rows(open(R.id.faqTab).findViewById(R.id.screenList), 1))

        prefs.edit().putString("key_faq", "").commit()
        open(R.id.homeTab)
        val fetched = rows(open(R.id.faqTab).findViewById(R.id.screenList), 3)
        assertEquals("What is a PRO server?", fetched[0])
        assertTrue(prefs.getString("key_faq", "")!!.contains("What is a PRO server?"))
    }
}
