/*
 * Checks the afternoon short-hours reminder. The test works out for itself whether today is due,
 * then fires Afternoon0200AlarmReceiver and expects a reminder only on a due day.
 */
package com.torvevex.devcomm.workmanager.workers

import android.app.Notification
import android.app.NotificationManager
import com.torvevex.devcomm.R
import com.torvevex.devcomm.receiver.alarm.Afternoon0200AlarmReceiver
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ShortTimeCardHoursReminderWorkerTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        StandInServer.reset()
    }

    @Test
    fun theAfternoonAlarmRemindsOfShortHoursOnTheWeeksOrMonthsLastWorkingDay() {
        val today = LocalDate.now()
        // the Baroda office's holidays in data.json: Christmas, Republic Day and the team outing in 6 days
        fun off(d: LocalDate) = d.dayOfWeek >= DayOfWeek.SATURDAY || d == today.plusDays(6) || d.monthValue * 100 + d.dayOfMonth in setOf(1225, 126)
        // A reminder is due on Thursday when Friday is off, on Friday when Friday is worked, and
        // otherwise on the month's third-last day if it is worked. In every case it also needs
        // more than one working day earlier in the month. For example, on a Friday the 1st no
        // earlier days count, so no reminder is due.
        val due = when (today.dayOfWeek) {
            DayOfWeek.THURSDAY -> off(today.plusDays(1))
            DayOfWeek.FRIDAY -> !off(today)
            else -> today.dayOfMonth == today.lengthOfMonth() - 2 && !off(today)
        } && generateSequence(today.withDayOfMonth(1)) { it.plusDays(1) }.takeWhile { it < today }.count { !off(it) } > 1
        AppRunner.signIn()
        assertTrue(AppRunner.fireAlarm(Afternoon0200AlarmReceiver::class.java))

        val reminder = shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java)).allNotifications
            .lastOrNull { it.extras.getString(Notification.EXTRA_TEXT).orEmpty().startsWith("Need ") }
        // On a day that isn't due, the test ends after checking that no reminder starting with
        // "Need " was posted.
        if (!due) return assertNull(reminder)
        assertTrue(reminder!!.extras.getString(Notification.EXTRA_TEXT)!!.endsWith("working days."))
        // The reminder must offer exactly one action, Add hours.
        assertEquals(listOf(AppRunner.context.getString(R.string.action_add_hours)), reminder.actions.map { it.title.toString() })
    }
}
