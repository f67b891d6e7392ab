/*
 * Exercises the attendance report under Robolectric in a tall w411dp-h1600dp window, with
 * AppRunner.HostPlayServices as a shadow. Most tests reset StandInServer, sign in, connect a
 * Google account and open the report. They then read rv_basic as a map from name to badge code and
 * read the count cards in rv_attendance. Answers arrive asynchronously, so checks wait through
 * until(), which idles the main looper. Taps go through popupItem, tapCard and tapBadge, and
 * sheetCell reads today's cell from the server's attendance_sheet. Codes changed on the sheet stay
 * there until the next reset, which is why openReport resets first.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp", shadows = [AppRunner.HostPlayServices::class])
class AttendanceReportActivityTest {

    /** Taps [title] in the popup menu showing. */
    private fun popupItem(title: String) {
        // A popup menu shows as a PopupWindow whose content contains ListViews; the local lists
        // function walks the view tree depth-first and collects each one.
        val root = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        fun lists(v: View): List<ListView> = if (v is ListView) listOf(v)
            else if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        // Of all lists holding an item titled [title], the last in tree order is used; the
        // position is then that item's index in it.
        val list = lists(root).last { l -> (0 until l.adapter.count).any { l.adapter.getItem(it).toString() == title } }
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // A row view is built for the position and passed to performItemClick, which fires the
        // list's item listener the way a real tap would.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    /**
     * Idles the main looper until check passes or ten seconds of wall time pass; it never fails by
     * itself, so the assertion that follows reports a timeout.
     */
    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) AppRunner.idle()
    }

    /** The report's rows: each name with the code its badge shows. */
    private fun rows(report: Activity): Map<String, String> {
        val list = report.findViewById<RecyclerView>(R.id.rv_basic)
        // Only laid-out child views are read, not the adapter, so rows off screen are missed;
        // associate keeps the last row if two share a name.
        return (0 until list.childCount).map { list.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.tvEmployeeName).text.toString() to it.findViewById<TextView>(R.id.txtAttendanceShortVal).text.toString()
        }
    }

    /** Signs [user] in, connects the sheet's Google account and opens the report with the dashboard's [button]. */
    private fun openReport(user: String, password: String, button: Int): Activity {
        // Clears marks left on the sheet by earlier tests.
        StandInServer.reset()
        val main = AppRunner.signIn(user, password)
        AppRunner.connectGoogleAccount(main)
        main.findViewById<View>(button).performClick()
        val report = AppRunner.follow(main, 2)
        assertEquals(AttendanceReportActivity::class.java, report.javaClass)
        // An empty badge means the sheet has not answered yet, so the wait ends at the first row
        // with a code.
        until { rows(report).values.any { it.isNotEmpty() } }
        return report
    }

    /** Taps the count card labelled [label] in the row above the list. */
    private fun tapCard(report: Activity, label: String) {
        repeat(5) { AppRunner.idle() } // a moment after the last tap, so the two are no double tap
        val row = report.findViewById<RecyclerView>(R.id.rv_attendance)
        val card = (0 until row.childCount).map { row.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvAttendanceLbl).text == label }
        // card.left and card.top are relative to the row RecyclerView, so these are the card's
        // centre in the coordinates the row's touch events use.
        val x = card.left + card.width / 2f
        val y = card.top + card.height / 2f
        val t = SystemClock.uptimeMillis()
        // A down event and an up event 50 ms later are dispatched to the RecyclerView itself, so
        // its touch handling sees a tap at the card rather than a performClick on the card.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        AppRunner.idle()
    }

    /** Taps the badge of [name]'s row. */
    private fun tapBadge(report: Activity, name: String) {
        val list = report.findViewById<RecyclerView>(R.id.rv_basic)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvEmployeeName).text.toString() == name }
            .findViewById<View>(R.id.txtAttendanceShortVal).performClick()
        AppRunner.idle()
    }

    private fun sheetCell(name: String): String {
        // Holds the StandInServer class monitor while reading, so the read cannot interleave with
        // other code that synchronizes on the same class.
        synchronized(StandInServer::class.java) {
            // Each sheet row is a JSON array with the person's name at index 1.
            val row = StandInServer.data().getAsJsonArray("attendance_sheet").map { it.asJsonArray }.first { it[1].asString == name }
            // Today's column is dayOfMonth + 1, so on the 5th it reads index 6; a row shorter than
            // that has no mark yet and yields "".
            val day = LocalDate.now().dayOfMonth + 1
            return if (row.size() > day) row[day].asString else ""
        }
    }

    @Test
    fun reportOpenedFromTheDashboardShowsTheDaysCountsPerCode() {
        StandInServer.reset()
        val main = AppRunner.signIn()
        AppRunner.connectGoogleAccount(main)
        main.findViewById<View>(R.id.containerAttendance).performClick()
        AppRunner.idle()
        // Marking "Work from home" from the dashboard popup should later show as one WH in the
        // report.
        popupItem("Work from home")
        AppRunner.follow(main, 2)
        main.findViewById<View>(R.id.attendanceReport).performClick()
        val report = AppRunner.follow(main, 2)
        assertEquals(AttendanceReportActivity::class.java, report.javaClass)
        // The count sits just before its label in the visible texts, so for [.., "1", "WH", ..]
        // count("WH") is "1"; a missing label gives index -2 and throws.
        fun count(label: String): String {
            val texts = AppRunner.visibleTexts(report.findViewById(R.id.rv_attendance))
            return texts[texts.indexOf(label) - 1]
        }
        val end = System.currentTimeMillis() + 10_000
        // The count starts as "0" until the sheet answers, so this loop waits up to ten seconds
        // for it.
        while (count("WH") != "1" && System.currentTimeMillis() < end) AppRunner.idle()
        assertEquals("1", count("WH"))
        assertEquals("0", count("PR"))
    }

    @Test
    fun reportBeforeAGoogleAccountIsConnectedShowsItsErrorAndStaysOpen() {
        StandInServer.reset()
        val main = AppRunner.signIn("ravi.desai", "ravi-2026")
        // This test never calls connectGoogleAccount, so the report runs without an account name.
        main.findViewById<View>(R.id.attendanceReport).performClick()
        val report = AppRunner.follow(main, 2)
        assertEquals(AttendanceReportActivity::class.java, report.javaClass)
        // The toast's exact text is the error the report passes on; the activity does not close
        // because of it.
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("the name must not be empty: null", ShadowToast.getTextOfLatestToast())
        assertFalse(report.isFinishing)
    }

    @Test
    fun filterSheetNarrowsTheListToTheTappedCodes() {
        val report = openReport("asha.mehta", "asha-2026", R.id.containerAttendance)
        // Before any filter, both people are listed, one marked H and one NA.
        assertEquals(mapOf("Asha Mehta" to "H", "Ravi Desai" to "NA"), rows(report))
        report.findViewById<View>(R.id.fabFilterAttendance).performClick()
        AppRunner.idle()
        // The filter sheet counts as open when its behaviour is in any state but STATE_HIDDEN.
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(report.findViewById<View>(R.id.filter_attendance)).state)
        // Selecting the HD card keeps only the row whose badge shows H.
        tapCard(report, "HD")
        until { rows(report).size == 1 }
        assertEquals(mapOf("Asha Mehta" to "H"), rows(report))
        // a second code adds its people; tapping both again lifts the filter
        tapCard(report, "AB")
        assertEquals(mapOf("Asha Mehta" to "H"), rows(report))
        // With HD deselected only AB is selected, and no row matches it, so the list empties.
        tapCard(report, "HD")
        until { rows(report).isEmpty() }
        assertEquals(emptyMap<String, String>(), rows(report))
        // Deselecting the last code lifts the filter and both rows return.
        tapCard(report, "AB")
        until { rows(report).size == 2 }
        assertEquals(setOf("Asha Mehta", "Ravi Desai"), rows(report).keys)
    }

    @Test
    fun searchByNameNarrowsTheList() {
        val report = openReport("asha.mehta", "asha-2026", R.id.containerAttendance)
        val search = report.findViewById<Toolbar>(R.id.toolbar_main).menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("ravi", false)
        until { rows(report).size == 1 }
        assertEquals(mapOf("Ravi Desai" to "NA"), rows(report))
        (search.actionView as SearchView).setQuery("", false)
        until { rows(report).size == 2 }
        assertEquals(setOf("Asha Mehta", "Ravi Desai"), rows(report).keys)
    }

    @Test
    fun adminChangesAPersonsCodeOnTheSheetAndTheReportShowsIt() {
        val report = openReport("asha.mehta", "asha-2026", R.id.containerAttendance)
        // The admin may open the code popup on another person's badge.
        tapBadge(report, "Ravi Desai")
        popupItem("A")
        until { rows(report)["Ravi Desai"] == "A" }
        assertEquals("A", sheetCell("Ravi Desai"))
        assertEquals("Attendance mark successfully!", ShadowToast.getTextOfLatestToast())
        assertEquals("A", rows(report)["Ravi Desai"])
        val texts = AppRunner.visibleTexts(report.findViewById<View>(R.id.rv_attendance))
        // The new A mark is counted under the AB card.
        assertEquals("1", texts[texts.indexOf("AB") - 1])
    }

    @Test
    fun anEmployeeChangesOnlyTheirOwnCode() {
        val report = openReport("ravi.desai", "ravi-2026", R.id.attendanceReport)
        tapBadge(report, "Asha Mehta")
        // No popup window has been shown at all, so an employee's tap on someone else's badge
        // offers no codes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        tapBadge(report, "Ravi Desai")
        popupItem("WH")
        until { rows(report)["Ravi Desai"] == "WH" }
        assertEquals("WH", sheetCell("Ravi Desai"))
        assertEquals("WH", rows(report)["Ravi Desai"])
        // clearing leaves the cell empty
        tapBadge(report, "Ravi Desai")
        popupItem("Clear attendance")
        until { rows(report)["Ravi Desai"] == "NA" }
        // Clearing empties the sheet cell, and the badge falls back to NA.
        assertEquals("", sheetCell("Ravi Desai"))
    }
}
