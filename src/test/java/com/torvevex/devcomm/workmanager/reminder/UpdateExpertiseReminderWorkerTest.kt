/*
 * Checks the expertise reminder that QuarterlyAlarmReceiver posts; reminder() finds it in the tray
 * by notification id 4061. One test uses a user whose last update is old. It checks the text, with
 * the date formatted the same way, then follows the Update expertise action and then the Snooze
 * action. The other test uses a recent update and expects no reminder.
 */
package com.torvevex.devcomm.workmanager.reminder

import android.app.Notification
import android.app.NotificationManager
import com.torvevex.devcomm.receiver.alarm.QuarterlyAlarmReceiver
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.activity.UpdateExpertiseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UpdateExpertiseReminderWorkerTest {

    /**
     * Because this is a getter, each read fetches the shadow of the context's NotificationManager
     * again.
     */
    private val tray get() = shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java))

    private fun reminder(): Notification? = tray.getNotification(4061)

    @Test
    fun oldExpertiseIsRemindedAndTheReminderOpensTheUpdateOrSnoozes() {
        AppRunner.signIn() // dev.patel's expertise was last updated 200 days ago
        assertTrue(AppRunner.fireAlarm(QuarterlyAlarmReceiver::class.java))
        // The expected date is built the same way: today minus 200 days, formatted with
        // ddMMMFormat.
        val updatedOn = CalendarUtils.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -200) }.time, CalendarUtils.ddMMMFormat)
        assertEquals("Your talent pool was updated on $updatedOn, it's time to update now.",
            reminder()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        reminder()!!.actions.first { it.title == "Update expertise" }.actionIntent.send()
        AppRunner.idle()
        assertEquals(UpdateExpertiseActivity::class.java.name, shadowOf(AppRunner.context).nextStartedActivity.component!!.className)
        // Following the action also removes the reminder.
        assertNull(reminder())

        // Firing the alarm again reposts the reminder so that Snooze can be tested.
        AppRunner.fireAlarm(QuarterlyAlarmReceiver::class.java)
        reminder()!!.actions.first { it.title == "Snooze" }.actionIntent.send()
        AppRunner.idle()
        assertNull(reminder())
        AppRunner.runWork(delayed = true) // 30 minutes later
        AppRunner.idle()
        // The delayed work brings the snoozed reminder back under the same id.
        assertTrue(reminder() != null)
    }

    @Test
    fun recentExpertiseUpdateIsNotReminded() {
        AppRunner.signIn("nina.shah", "nina-2026") // updated 20 days ago
        assertTrue(AppRunner.fireAlarm(QuarterlyAlarmReceiver::class.java))
        assertNull(reminder())
    }
}
