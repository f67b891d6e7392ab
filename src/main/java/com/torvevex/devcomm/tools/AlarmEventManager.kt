/*
 * Schedules daily broadcast alarms, each aimed at its own receiver class at a fixed local time.
 * triggerAlarmOnStartup arms all six, and each public trigger method re-arms one. All of them go
 * through triggerAlarmManager, which picks the next occurrence of the hour and minute, cancels any
 * pending alarm for that receiver and sets an exact RTC_WAKEUP alarm that may fire while the
 * device is idle. Such exact alarms do not repeat, so each one is only scheduled again by another
 * call here.
 */
package com.torvevex.devcomm.tools

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.AlarmManagerCompat

import com.torvevex.devcomm.data.preferences.AlarmManagerHelper
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.receiver.alarm.Afternoon0200AlarmReceiver
import com.torvevex.devcomm.receiver.alarm.AppSyncAlarmReceiver
import com.torvevex.devcomm.receiver.alarm.AttendanceAlarmReceiver
import com.torvevex.devcomm.receiver.alarm.Morning0900AlarmReceiver
import com.torvevex.devcomm.receiver.alarm.QuarterlyAlarmReceiver
import com.torvevex.devcomm.receiver.alarm.TimeCardReminderAlarmReceiver

import java.util.Calendar

object AlarmEventManager {

    fun triggerAlarmOnStartup(context: Context) {
        triggerAttendanceAlarmManager(context)
        triggerMorning0900AlarmManager(context)
        triggerAfternoon0200AlarmManager(context)
        triggerAppSyncAlarmManager(context)
        triggerTimeCardAlarmManager(context)
        triggerQuarterly1100AlarmManager(context)
    }

    /**
     * Schedules the attendance alarm at a fixed time of day
     * @see AttendanceAlarmReceiver
     */
    fun triggerAttendanceAlarmManager(context: Context) {
        // When the ProfileHelper check returns true, the attendance alarm moves from 09:15 to
        // 11:00.
        if (ProfileHelper.amISanjyVyas(context)) {
            triggerAlarmManager(context, AttendanceAlarmReceiver::class.java, 11, 0)
        } else {
            triggerAlarmManager(context, AttendanceAlarmReceiver::class.java, 9, 15)
        }
    }

    /**
     * @see Morning0900AlarmReceiver
     */
    fun triggerMorning0900AlarmManager(context: Context) {
        triggerAlarmManager(context, Morning0900AlarmReceiver::class.java, 8, 30)
    }

    fun triggerAfternoon0200AlarmManager(context: Context) {
        triggerAlarmManager(context, Afternoon0200AlarmReceiver::class.java, 14, 0)
    }

    fun triggerQuarterly1100AlarmManager(context: Context) {
        triggerAlarmManager(context, QuarterlyAlarmReceiver::class.java, 11, 0)
    }

    fun triggerAppSyncAlarmManager(context: Context) {
        triggerAlarmManager(context, AppSyncAlarmReceiver::class.java, 8, 0)
    }

    fun triggerTimeCardAlarmManager(context: Context) {
        triggerAlarmManager(context, TimeCardReminderAlarmReceiver::class.java, 19, 30)
    }

    /**
     * @see AlarmManager
     */
    private fun triggerAlarmManager(context: Context, receiver: Class<*>, hour: Int, minute: Int) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Set the alarm to start at the given hour.
        val calendar: Calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val calendarCurrent = Calendar.getInstance()

        // The alarm moves to tomorrow if today's target time has passed or is exactly now, or if
        // AlarmManagerHelper reports this receiver's alarm as already fired. Example: a call at
        // 20:00 for 19:30 gives a positive difference, so the alarm is set for 19:30 the next day.
        // A call at 08:00 for 08:30 with no fired flag keeps it today.
        if ((calendarCurrent.timeInMillis - calendar.timeInMillis >= 0)
                || AlarmManagerHelper.isAlarmFired(context, receiver)) {
            calendar.apply {
                this.add(Calendar.DATE, 1)
            }
        }


        val intent = Intent(context, receiver)

        // Every receiver uses request code 0, but the Intent's target class differs, so each
        // receiver gets its own PendingIntent. The cancel below therefore hits only this
        // receiver's alarm. FLAG_IMMUTABLE exists only from API 23, which is why the version check
        // is needed.
        val alarmIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 0, intent, 0)
        }

        // Cancelling first means repeated calls, such as one on every startup, leave a single
        // pending alarm for this receiver.
        alarmMgr.cancel(alarmIntent)

        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, AlarmManager.RTC_WAKEUP,
            calendar.getTimeInMillis(), alarmIntent)
    }
}
