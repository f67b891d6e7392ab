/*
 * Exercises the large attendance widget placed next to the small one. A tap on a status button
 * writes that status into the signed-in user's cell of the attendance sheet held by StandInServer,
 * and both widgets then show it. A second tap on the small widget only reports the mark already
 * made. Taps are refused with a toast when offline or on a weekend, and the sheet stays untouched.
 * On the first Saturday of a month the tap goes through, which the attendance message notification
 * shows.
 */
package com.torvevex.devcomm.appwidget

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.tools.NotificationManager.Channel.ATTENDANCE_MESSAGE_NOTIFICATION_ID
import com.torvevex.devcomm.view.fragment.DashboardAttendanceTest.Companion.sheetCell
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.DayOfWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppRunner.HostPlayServices::class, AppRunner.HostWidgets::class])
class AttendanceLargeWidgetProviderTest {

    /**
     * Clicks a view inside the widget's shown layout. It then idles several times, so work queued
     * by earlier rounds also runs before the test reads toasts, the sheet or widget views.
     */
    private fun tap(widget: Int, view: Int) {
        AppRunner.widgetView(widget).findViewById<View>(view).performClick()
        repeat(5) { AppRunner.idle() }
    }

    /**
     * Resets the server data, signs in and links a Google account, then places the large widget
     * and returns its id. Without a linked account, AttendanceWidgetProviderTest shows the plain
     * widget refusing with "not connected".
     */
    private fun signedInWithTheLargeWidget(): Int {
        StandInServer.reset()
        AppRunner.connectGoogleAccount(AppRunner.signIn())
        return AppRunner.addWidget(AttendanceLargeWidgetProvider::class.java, R.layout.app_widget_attendance_large)
    }

    @Test
    fun aWidgetButtonWritesTheDaysCellAndEveryWidgetShowsIt() {
        val large = signedInWithTheLargeWidget()
        val small = AppRunner.addWidget(AttendanceSmallWidgetProvider::class.java, R.layout.app_widget_attendance_sheet_small)
        // The predicate picks a weekday in the current month, so the block runs on a day neither
        // refused as a weekend nor outside this month's sheet.
        AppRunner.onDay({ it.dayOfWeek < DayOfWeek.SATURDAY && it.month == LocalDate.now().month }) { day ->
            tap(large, R.id.txtAttendanceA)
            assertEquals("A", sheetCell("Dev Patel", day))
            assertEquals(View.VISIBLE, AppRunner.widgetView(large).findViewById<View>(R.id.stAttendanceA).visibility)
            assertEquals("A", AppRunner.widgetView(small).findViewById<TextView>(R.id.lblAttendance).text.toString())
            // The small widget sees the cell already set to A. It only reports that in a toast,
            // and the cell keeps A.
            tap(small, R.id.lytAttendanceWidget)
            assertEquals("Your attendance is already marked as A", ShadowToast.getTextOfLatestToast())
            assertEquals("A", sheetCell("Dev Patel", day))
        }
    }

    @Test
    fun offlineOrOnAWeekendATapIsRefusedButTheFirstSaturdayIsWorked() {
        val large = signedInWithTheLargeWidget()
        val network = shadowOf(AppRunner.context.getSystemService(ConnectivityManager::class.java))
        val online = AppRunner.context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network the app reports no connection. The saved network info is put back
        // right after, so the weekend taps fail only because of the day.
        network.setActiveNetworkInfo(null)
        tap(large, R.id.txtAttendanceP)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        network.setActiveNetworkInfo(online)
        // Copied under the StandInServer lock before the weekend taps. deepCopy keeps later writes
        // to the live array from changing this snapshot.
        val sheet = synchronized(StandInServer::class.java) { StandInServer.data().getAsJsonArray("attendance_sheet").deepCopy() }
        // Two refused cases: a Saturday after day 7, so not the first Saturday, and any Sunday.
        for (weekend in listOf<(LocalDate) -> Boolean>({ it.dayOfWeek == DayOfWeek.SATURDAY && it.dayOfMonth > 7 }, { it.dayOfWeek == DayOfWeek.SUNDAY }))
            AppRunner.onDay(weekend) {
                tap(large, R.id.txtAttendanceP)
                assertEquals("Relax buddy, Its weekend. No need to mark attendance.", ShadowToast.getTextOfLatestToast())
            }
        // An unchanged sheet shows the refused taps wrote nothing.
        assertEquals(sheet, synchronized(StandInServer::class.java) { StandInServer.data().getAsJsonArray("attendance_sheet") })
        val messages = shadowOf(AppRunner.context.getSystemService(android.app.NotificationManager::class.java))
        // No attendance message exists yet, so the one found after the first-Saturday tap must
        // come from that tap.
        assertNull(messages.getNotification(ATTENDANCE_MESSAGE_NOTIFICATION_ID))
        // the first Saturday of a month is a working day: the tap goes on to mark, and the app tells how that went
        AppRunner.onDay({ it.dayOfWeek == DayOfWeek.SATURDAY && it.dayOfMonth <= 7 }) {
            tap(large, R.id.txtAttendanceP)
        }
        assertNotNull(messages.getNotification(ATTENDANCE_MESSAGE_NOTIFICATION_ID))
    }
}
