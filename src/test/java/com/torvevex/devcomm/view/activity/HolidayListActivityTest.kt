/*
 * Opens the holiday list through the settings tab and checks each office tab of its ViewPager and
 * the message shown on tapping a holiday. page() reads the visible texts of the fragment that the
 * pager adapter holds for the current tab. Because of that, a tab change has to be followed before
 * reading. The second test adds holidays to StandInServer's "holidays" array before the screen
 * loads. The @After reset takes them out again for later tests.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.adapter.FragmentViewPagerAdapter
import com.torvevex.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HolidayListActivityTest {

    @After
    fun resetServer() = StandInServer.reset()

    private fun openHolidays(): Activity {
        val main = AppRunner.signIn()
        // The holiday button lives on the settings tab, so that tab is selected and its fragment
        // is followed before the click.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_settings
        AppRunner.follow(main, 1)
        main.findViewById<View>(R.id.btnHoliday).performClick()
        return AppRunner.follow(main, 1)
    }

    @Test
    fun eachOfficeTabListsItsHolidaysOfTheYear() {
        val screen = openHolidays()
        assertEquals(HolidayListActivity::class.java, screen.javaClass)
        val pager = screen.findViewById<ViewPager>(R.id.pager_holiday)
        // requireView() throws if the current tab's fragment has no view yet; texts are trimmed
        // before comparing.
        fun page() = AppRunner.visibleTexts((pager.adapter as FragmentViewPagerAdapter).getItem(pager.currentItem).requireView())
            .map { it.trim() }
        val baroda = page()
        // The page texts are passed as the failure message, so a miss shows what the tab listed.
        assertTrue(baroda.toString(), baroda.containsAll(listOf("Republic Day", "Christmas")))
        assertFalse(baroda.toString(), baroda.contains("Thanksgiving"))

        // Selecting the second tab changes the pager's current item, so page() then reads the
        // other office's list.
        screen.findViewById<TabLayout>(R.id.tab_holiday).getTabAt(1)!!.select()
        AppRunner.follow(screen, 1)
        val nashville = page()
        assertTrue(nashville.toString(), nashville.containsAll(listOf("Independence Day", "Thanksgiving", "Christmas")))
        assertFalse(nashville.toString(), nashville.contains("Republic Day"))
    }

    @Test
    fun tappingAHolidaySaysWhetherItIsTodayOrHowManyDaysAhead() {
        AppRunner.startServer()
        // Adds one holiday starting today and one starting tomorrow, each with a title and an ISO
        // start date.
        for ((title, days) in listOf("Founders Day" to 0L, "Hack Day" to 1L)) StandInServer.data().getAsJsonArray("holidays")
            .add(JsonObject().apply { addProperty("title", title); addProperty("start", LocalDate.now().plusDays(days).toString()) })
        val screen = openHolidays()
        // Depth-first search for the first TextView whose trimmed text equals [text]; it returns
        // null if none is found.
        fun find(v: View, text: String): View? = if (v is TextView && v.text.toString().trim() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
        // A holiday one day ahead yields "1 days to go for Hack Day", and one starting today
        // yields "Today is a holiday".
        for ((title, said) in listOf("Founders Day" to "Today is a holiday", "Hack Day" to "1 days to go for Hack Day")) {
            var row = find(screen.window.decorView, title)!!
            // The title view itself has no click listener, so the loop climbs parents until it
            // reaches the clickable row.
            while (!row.hasOnClickListeners()) row = row.parent as View
            row.performClick()
            AppRunner.idle()
            assertTrue(AppRunner.visibleTexts(screen).toString(), said in AppRunner.visibleTexts(screen))
        }
    }
}
