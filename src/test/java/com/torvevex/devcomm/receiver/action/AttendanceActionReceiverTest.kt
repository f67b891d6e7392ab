/*
 * Checks the morning attendance reminder from start to finish. morningReminder signs in, connects
 * a Google account and turns the reminder switch on. It then moves the device's date to a chosen
 * day, fires the attendance alarm and hands each test that day and the notification posted under
 * ATTENDANCE_NOTIFICATION_ID, or null. The tests tap the reminder's actions with the network on or
 * off and read that day's sheet cell through sheetCell, or expect no reminder on a Sunday.
 */
package com.torvevex.devcomm.receiver.action

import android.app.Notification
import android.net.ConnectivityManager
import androidx.preference.SwitchPreference
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.pref
import com.torvevex.devcomm.testing.openAppSettings
import com.torvevex.devcomm.receiver.alarm.AttendanceAlarmReceiver
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.tools.NotificationManager.Channel.ATTENDANCE_MESSAGE_NOTIFICATION_ID
import com.torvevex.devcomm.tools.NotificationManager.Channel.ATTENDANCE_NOTIFICATION_ID
import com.torvevex.devcomm.view.fragment.DashboardAttendanceTest.Companion.sheetCell
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * HostPlayServices makes the Google Play services availability check return 0 for any context and
 * version.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppRunner.HostPlayServices::class])
class AttendanceActionReceiverTest {

    /**
     * A getter, so each read asks the current test's application for its manager instead of
     * keeping one.
     */
    private val notifications get() = shadowOf(AppRunner.context.getSystemService(android.app.NotificationManager::class.java))

    /** Signs in, connects the Google account and switches the attendance reminder on in the app settings; then, the
     *  device's date set to the day [pick] accepts, the morning's attendance alarm fires, and [then] gets the day and
     *  the reminder shown, if any. */
    private fun morningReminder(pick: (LocalDate) -> Boolean, then: (LocalDate, Notification?) -> Unit) {
        StandInServer.reset()
        synchronized(StandInServer::class.java) { // the office works today: a holiday keeps the reminder away
            // substring(5) keeps the MM-dd part of today's ISO date, so any holiday whose start
            // ends with today's month and day is dropped, whatever its year.
            StandInServer.data().getAsJsonArray("holidays").asList().removeIf { it.asJsonObject["start"].asString.endsWith(LocalDate.now().toString().substring(5)) }
        }
        val main = AppRunner.signIn()
        AppRunner.connectGoogleAccount(main)
        openAppSettings(main).pref<SwitchPreference>(R.string.key_attendance_reminder).performClick()
        // The alarm fires inside onDay while the default time zone is shifted, so the app reads
        // the chosen day as its date.
        AppRunner.onDay(pick) { day ->
            assertTrue(AppRunner.fireAlarm(AttendanceAlarmReceiver::class.java))
            then(day, notifications.getNotification(ATTENDANCE_NOTIFICATION_ID))
        }
    }

    /** A weekday of this month (the sheet's) not marked yet. */
    private fun weekday(d: LocalDate) = d.dayOfWeek < DayOfWeek.SATURDAY && d.month == LocalDate.now().month && sheetCell("Dev Patel", d) == ""

    @Test
    fun aButtonOfTheMorningReminderWritesTheDaysCell() = morningReminder(::weekday) { day, shown ->
        val reminder = shown!!
        assertEquals(listOf("PR", "HD", "AB"), reminder.actions.map { it.title.toString() })
        // The actions come in the order PR, HD, AB, so index 1 is HD, which the sheet must then
        // show as H.
        reminder.actions[1].actionIntent.send()
        // Each idle is 100 ms of looper time plus the queued jobs and work; five rounds give the
        // action's handling time to finish.
        repeat(5) { AppRunner.idle() }
        assertEquals("H", sheetCell("Dev Patel", day))
        assertNull(notifications.getNotification(ATTENDANCE_NOTIFICATION_ID))
        assertEquals("Your attendance is marked!", notifications.getNotification(ATTENDANCE_MESSAGE_NOTIFICATION_ID)
            .extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun offlineAButtonSaysSoAndTheReminderStays() = morningReminder(::weekday) { day, shown ->
        val reminder = shown!!
        // With no active network info, the app sees the device as offline.
        shadowOf(AppRunner.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        reminder.actions[0].actionIntent.send()
        repeat(5) { AppRunner.idle() }
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals("", sheetCell("Dev Patel", day))
        assertNotNull(notifications.getNotification(ATTENDANCE_NOTIFICATION_ID))
    }

    @Test
    fun onASundayNoReminderShows() = morningReminder({ it.dayOfWeek == DayOfWeek.SUNDAY }) { _, shown ->
        assertNull(shown)
    }
}
