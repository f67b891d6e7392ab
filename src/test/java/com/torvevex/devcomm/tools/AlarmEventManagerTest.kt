/*
 * Checks that signing in or a boot arms one alarm for each of the six listed receivers, and that
 * firing a receiver arms its next alarm for the same hour on the next day. Both tests read the
 * alarm manager's shadow through armed(), which keys each scheduled alarm by its receiver's class
 * name and turns its trigger time into a Calendar. The assertions therefore compare receiver names
 * and calendar fields, not pending intents.
 */
package com.torvevex.devcomm.tools

import android.app.AlarmManager
import android.content.Intent
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.receiver.alarm.Afternoon0200AlarmReceiver
import com.torvevex.devcomm.receiver.alarm.AppSyncAlarmReceiver
import com.torvevex.devcomm.receiver.alarm.AttendanceAlarmReceiver
import com.torvevex.devcomm.receiver.alarm.Morning0900AlarmReceiver
import com.torvevex.devcomm.receiver.alarm.QuarterlyAlarmReceiver
import com.torvevex.devcomm.receiver.alarm.TimeCardReminderAlarmReceiver
import com.torvevex.devcomm.testing.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmEventManagerTest {

    /**
     * The receivers whose alarms both tests expect. They are compared as a set of names, so their
     * order here does not matter.
     */
    private val all = listOf(AttendanceAlarmReceiver::class.java, Morning0900AlarmReceiver::class.java, Afternoon0200AlarmReceiver::class.java,
        AppSyncAlarmReceiver::class.java, TimeCardReminderAlarmReceiver::class.java, QuarterlyAlarmReceiver::class.java)

    /** The time each receiver's alarm is set for. */
    private fun armed(): Map<String, Calendar> = shadowOf(AppRunner.context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .associate { shadowOf(it.operation).savedIntent.component!!.className to Calendar.getInstance().apply { timeInMillis = it.triggerAtMs } }

    @Test
    fun startArmsEachAlarmAndEachFiredReceiverArmsItsNextDay() {
        AppRunner.signIn()
        // Sign-in alone must leave exactly these receivers armed. armed() keys alarms by class
        // name, so two alarms for one receiver would merge into one entry here rather than fail.
        assertEquals(all.map { it.name }.toSet(), armed().keys)
        // The morning receiver's first alarm is expected at 8:30.
        assertEquals(8 to 30, armed()[Morning0900AlarmReceiver::class.java.name]!!.let { it[Calendar.HOUR_OF_DAY] to it[Calendar.MINUTE] })
        // Tomorrow's day of the year is found by adding a day, so a run on 31 December expects day
        // 1 of the next year.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }[Calendar.DAY_OF_YEAR]
        for (receiver in listOf(Morning0900AlarmReceiver::class.java, Afternoon0200AlarmReceiver::class.java,
                AppSyncAlarmReceiver::class.java, QuarterlyAlarmReceiver::class.java)) {
            // The hour is read before firing so the re-armed alarm can be compared with it.
            val hour = armed()[receiver.name]!![Calendar.HOUR_OF_DAY]
            assertTrue(AppRunner.fireAlarm(receiver))
            val next = armed()[receiver.name]!!
            // The next alarm keeps the hour and moves to tomorrow. The receiver's simple name
            // labels any failure.
            assertEquals(receiver.simpleName, hour to tomorrow, next[Calendar.HOUR_OF_DAY] to next[Calendar.DAY_OF_YEAR])
        }
    }

    @Test
    fun bootArmsEachAlarm() {
        // Only the stored login flag is set, with no sign-in flow, so any alarms seen afterwards
        // come from handling the boot broadcast.
        AuthPref.setLoginStatus(AppRunner.context, true)
        AppRunner.context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Lets the broadcast be delivered before the alarms are read.
        AppRunner.idle()
        assertEquals(all.map { it.name }.toSet(), armed().keys)
    }
}
