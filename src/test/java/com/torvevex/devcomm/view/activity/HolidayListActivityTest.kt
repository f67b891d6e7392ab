package com.torvevex.devcomm.view.activity

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.adapter.FragmentViewPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HolidayListActivityTest {

    @Test
    fun eachOfficeTabListsItsHolidaysOfTheYear() {
        val main = AppRunner.signIn()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_settings
        AppRunner.follow(main, 1)
        main.findViewById<View>(R.id.btnHoliday).performClick()
        val screen = AppRunner.follow(main, 1)
        assertEquals(HolidayListActivity::class.java, screen.javaClass)
        val pager = screen.findViewById<ViewPager>(R.id.pager_holiday)
        fun page() = AppRunner.visibleTexts((pager.adapter as FragmentViewPagerAdapter).getItem(pager.currentItem).requireView())
            .map { it.trim() }
        val baroda = page()
        assertTrue(baroda.toString(), baroda.containsAll(listOf("Republic Day", "Christmas")))
        assertFalse(baroda.toString(), baroda.contains("Thanksgiving"))

        screen.findViewById<TabLayout>(R.id.tab_holiday).getTabAt(1)!!.select()
        AppRunner.follow(screen, 1)
        val nashville = page()
        assertTrue(nashville.toString(), nashville.containsAll(listOf("Independence Day", "Thanksgiving", "Christmas")))
        assertFalse(nashville.toString(), nashville.contains("Republic Day"))
    }
}
