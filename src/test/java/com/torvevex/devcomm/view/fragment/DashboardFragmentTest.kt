/*
 * Robolectric tests for the dashboard fragment. One test checks the greeting, today's hours and
 * time-off counter for a regular user, and that each tile starts its screen or swaps in the
 * calendar fragment. Another signs in with a second user's credentials and checks the manager-only
 * cards. The last selects bottom navigation items to check that sign-in's full sync filled the
 * employees and albums. It then runs the dashboard refresh and checks that the spinner stops and
 * the day's data is still shown.
 */
package com.torvevex.devcomm.view.fragment

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.AttendanceReportActivity
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.activity.TimeOffActivity
import com.torvevex.devcomm.view.activity.TimeOffRequestActivity
import com.torvevex.devcomm.view.activity.TimeTrackerActivity
import com.torvevex.devcomm.view.activity.WordOfTheDayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not visible.
     */
    private fun visible(main: android.app.Activity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun dashboardShowsTheDayAndEachTileOpensItsScreen() {
        val main = AppRunner.signIn() as MainActivity
        val texts = AppRunner.visibleTexts(main)
        assertTrue(texts.contains("Hello Dev, here is your day"))
        // today's time card on the server holds 2.15 hours; two birthdays/anniversaries fall today
        assertEquals("2.15", main.findViewById<TextView>(R.id.tvTodayHours).text.toString())
        // Two decimal numbers split by a slash, e.g. "3.5/12".
        assertTrue(main.findViewById<TextView>(R.id.tvTimeOffNumber).text.matches(Regex("[0-9.]+/[0-9.]+")))
        assertTrue(texts.contains("Ravi Desai's Birthday"))
        // This user sees neither the time-off request card nor the birthday card.
        assertTrue(!visible(main, R.id.containerTimeOffRequest) && !visible(main, R.id.containerBirthday))

        // `nextStartedActivity` removes the intent it returns, so each loop pass checks the intent
        // started by its own tile.
        for ((tile, screen) in listOf(R.id.containerTimeTracker to TimeTrackerActivity::class.java,
                R.id.containerTimeOff to TimeOffActivity::class.java, R.id.containerWords to WordOfTheDayActivity::class.java,
                R.id.attendanceReport to AttendanceReportActivity::class.java)) {
            main.findViewById<View>(tile).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The today-events tile starts no activity; it replaces the main container with the
        // calendar fragment.
        main.findViewById<View>(R.id.containerTodayEvents).performClick()
        AppRunner.idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is CalendarFragment)
    }

    @Test
    fun aManagerSeesPendingRequestsAndOwnBirthdayWishes() {
        // A second user's credentials; for this user both manager cards appear.
        val main = AppRunner.signIn("ravi.desai", "ravi-2026") as MainActivity
        assertTrue(visible(main, R.id.containerTimeOffRequest) && visible(main, R.id.containerBirthday))
        // One pending time-off request in the server's data.
        assertEquals("1", main.findViewById<TextView>(R.id.tvTimeOffReqNumber).text.toString())
        main.findViewById<View>(R.id.containerTimeOffRequest).performClick()
        assertEquals(TimeOffRequestActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun fullSyncFillsEmployeesAlbumsAndCalendar() {
        val main = AppRunner.signIn() as MainActivity
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        nav.selectedItemId = R.id.nav_employee
        AppRunner.idle()
        // "All(6)" is the tab title with the employee count.
        assertTrue(AppRunner.visibleTexts(main).containsAll(listOf("All(6)", "Asha Mehta", "Ravi Desai", "John Carter")))
        nav.selectedItemId = R.id.nav_albums
        AppRunner.idle()
        assertTrue(AppRunner.visibleTexts(main).containsAll(listOf("Diwali Celebration", "Annual Day")))
        // pull to refresh runs the full sync again and stops the spinner when it ends
        nav.selectedItemId = R.id.nav_dashboard
        AppRunner.idle()
        (main.supportFragmentManager.findFragmentById(R.id.container) as DashboardFragment).onRefresh()
        AppRunner.idle()
        // The spinner must be off once the sync ends.
        assertTrue(!main.findViewById<SwipeRefreshLayout>(R.id.swipeDashboard).isRefreshing)
        assertEquals("2.15", main.findViewById<TextView>(R.id.tvTodayHours).text.toString())
        assertTrue(AppRunner.visibleTexts(main).contains("Ravi Desai's Birthday"))
    }
}
