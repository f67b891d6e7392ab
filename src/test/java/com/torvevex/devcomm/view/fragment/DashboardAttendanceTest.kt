/*
 * Robolectric tests for the dashboard's attendance card and the attendance home-screen widgets. A
 * test resets StandInServer, signs in and connects a Google account, taps the card and picks a
 * status from its popup menu. It then reads the user's cell in the server's attendance sheet
 * through `sheetCell` and checks the card and widgets. `popupItem` finds the list inside the
 * latest popup window and clicks the entry with the given title. Without a Google account the card
 * is gone.
 */
package com.torvevex.devcomm.view.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.appwidget.AttendanceLargeWidgetProvider
import com.torvevex.devcomm.appwidget.AttendanceSmallWidgetProvider
import com.torvevex.devcomm.appwidget.AttendanceWidgetProvider
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

/**
 * HostWidgets lets the tests add widgets and read their views through AppRunner.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppRunner.HostPlayServices::class, AppRunner.HostWidgets::class])
class DashboardAttendanceTest {

    /** Taps [title] in the popup menu showing. */
    private fun popupItem(title: String) {
        // Only the most recent popup window is searched; the card tap just opened it.
        val roots = listOf(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
        // Walks the view tree and collects every ListView, depth first.
        fun lists(v: View): List<ListView> = if (v is ListView) listOf(v)
            else if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        // Picks the last list holding an item whose text equals the title; `last` throws if the
        // popup has no such entry.
        val list = roots.flatMap { lists(it) }.last { l -> (0 until l.adapter.count).any { l.adapter.getItem(it).toString() == title } }
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // A fresh item view is built for the click so the list's item listener fires exactly as
        // for a tap.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    companion object {
        /** [name]'s cell for [day] in the stand-in server's attendance sheet (this month's). */
        fun sheetCell(name: String, day: LocalDate): String {
            // Reads the server's shared JSON under the class lock.
            synchronized(StandInServer::class.java) {
                // Column 1 of each row holds the name; `first` throws if no row has it.
                val row = StandInServer.data().getAsJsonArray("attendance_sheet").map { it.asJsonArray }.first { it[1].asString == name }
                // Day cells start at column 2, so day N sits at index N+1, e.g. day 5 at index 6.
                // A row too short for the day yields "".
                return if (row.size() > day.dayOfMonth + 1) row[day.dayOfMonth + 1].asString else ""
            }
        }
    }

    @Test
    fun markingFromTheCardWritesTodaysCellAndShowsIt() {
        // Reset so the sheet holds no marks from earlier tests.
        StandInServer.reset()
        val main = AppRunner.signIn()
        AppRunner.connectGoogleAccount(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.containerAttendance).visibility)
        main.findViewById<View>(R.id.containerAttendance).performClick()
        AppRunner.idle()
        popupItem("Work from home")
        AppRunner.follow(main, 2)
        // The latest toast text is the failure message, showing what the app reported if the cell
        // is wrong.
        assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), "WH", sheetCell("Dev Patel", LocalDate.now()))
        assertEquals("WH", main.findViewById<TextView>(R.id.txtAttendance).text.toString())
    }

    @Test
    fun markingFromTheCardUpdatesTheWidgetsAndANewWidgetShowsTodaysCode() {
        StandInServer.reset()
        val main = AppRunner.signIn()
        AppRunner.connectGoogleAccount(main)
        // Both widgets exist before marking, so the mark must update them.
        val normal = AppRunner.addWidget(AttendanceWidgetProvider::class.java, R.layout.app_widget_attendance_sheet)
        val large = AppRunner.addWidget(AttendanceLargeWidgetProvider::class.java, R.layout.app_widget_attendance_large)
        AppRunner.follow(main, 2)
        main.findViewById<View>(R.id.containerAttendance).performClick()
        AppRunner.idle()
        popupItem("Half day")
        AppRunner.follow(main, 2)
        assertEquals("H", AppRunner.widgetView(normal).findViewById<TextView>(R.id.lblAttendance).text.toString())
        // The large widget shows the selected code's marker and hides the others.
        assertEquals(View.VISIBLE, AppRunner.widgetView(large).findViewById<View>(R.id.stAttendanceH).visibility)
        assertEquals(View.INVISIBLE, AppRunner.widgetView(large).findViewById<View>(R.id.stAttendanceP).visibility)
        // Added after marking, so it must read today's code when it is first drawn.
        val small = AppRunner.addWidget(AttendanceSmallWidgetProvider::class.java, R.layout.app_widget_attendance_sheet_small)
        AppRunner.follow(main, 2)
        assertEquals("H", AppRunner.widgetView(small).findViewById<TextView>(R.id.lblAttendance).text.toString())
    }

    @Test
    fun withoutAGoogleAccountTheCardIsHidden() {
        val main = AppRunner.signIn()
        // No account is connected in this test, so the card is GONE rather than just invisible.
        assertEquals(View.GONE, main.findViewById<View>(R.id.containerAttendance).visibility)
    }
}
