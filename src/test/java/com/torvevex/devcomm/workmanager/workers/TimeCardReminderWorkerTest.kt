/*
 * Checks the evening time card reminder, shown when today's punched hours fall short. The first
 * test fires TimeCardReminderAlarmReceiver and expects a reminder only inside the due time window.
 * The second calls AppWorkManager.showTimeCardReminder directly so it can run at any hour, then
 * taps Add hours and Snooze and checks that the snoozed reminder comes back.
 */
package com.torvevex.devcomm.workmanager.workers

import android.app.Notification
import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torvevex.devcomm.R
import com.torvevex.devcomm.receiver.alarm.TimeCardReminderAlarmReceiver
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.AddTimeCardActivity
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

@RunWith(RobolectricTestRunner::class)
class TimeCardReminderWorkerTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        StandInServer.reset()
    }

    /**
     * Because this is a getter, each read uses the current date.
     */
    private val weekday get() = LocalDate.now().dayOfWeek !in setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)

    /**
     * lastOrNull picks the newest notification with the punch-reminder text prefix.
     */
    private fun reminder(): Notification? = shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java))
        .allNotifications.lastOrNull { it.extras.getString(Notification.EXTRA_TEXT).orEmpty().startsWith("You forgot to punch") }

    @Test
    fun theEveningAlarmRemindsOfTheMissingHoursOnAWorkingDay() {
        AppRunner.signIn()
        // the receiver reminds only past 19:30 on a working day (dev.patel logged 2.15 of his 9 hours today)
        val due = weekday && LocalTime.now().isAfter(LocalTime.of(19, 30)) && LocalTime.now().isBefore(LocalTime.of(23, 59, 58))
        assertTrue(AppRunner.fireAlarm(TimeCardReminderAlarmReceiver::class.java))
        if (due) assertEquals("You forgot to punch 6.85 hour(s) for today's report.", reminder()!!.extras.getString(Notification.EXTRA_TEXT))
        else assertNull(reminder())
    }

    @Test
    fun theReminderAddsHoursOrSnoozesForThirtyMinutes() {
        AppRunner.signIn()
        // what the evening alarm's receiver asks for once it is past 19:30 on a working day
        AppWorkManager().showTimeCardReminder()
        AppRunner.idle()
        // On a weekend no reminder is posted and the test stops here.
        if (!weekday) return assertNull(reminder())
        val shown = reminder()!!
        val context = AppRunner.context
        // The actions are checked by title and order because the steps below use indexes 0 and 1.
        assertEquals(listOf(context.getString(R.string.action_add_hours), context.getString(R.string.action_snooze)), shown.actions.map { it.title.toString() })

        shown.actions[0].actionIntent.send()
        AppRunner.idle()
        assertEquals(AddTimeCardActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)

        shown.actions[1].actionIntent.send()
        AppRunner.idle()
        assertEquals(context.getString(R.string.message_snooze_30_mins), ShadowToast.getTextOfLatestToast())
        val snoozed = WorkManager.getInstance(context).getWorkInfosByTag(AppWorkManager.TAG_TIMECARD_REMINDER).get()
        // Older tagged work may remain as cancelled or succeeded; exactly one other entry must be
        // left, and it must be enqueued.
        assertEquals(WorkInfo.State.ENQUEUED, snoozed.single { it.state != WorkInfo.State.CANCELLED && it.state != WorkInfo.State.SUCCEEDED }.state)
        // Snoozing removes the reminder until the delayed work posts it again.
        assertNull(reminder())
        AppRunner.runWork(delayed = true)
        AppRunner.idle()
        assertTrue(reminder() != null)
    }
}
