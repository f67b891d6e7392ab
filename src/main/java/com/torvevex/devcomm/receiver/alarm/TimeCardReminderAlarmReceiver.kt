/*
 * Handles the time card alarm by recording the firing and calling the time card trigger. It then
 * passes through four gates (login, the office check, the reminder setting and a working day) plus
 * a late-evening time window before asking AppWorkManager for the time card reminder.
 */
package com.torvevex.devcomm.receiver.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvevex.devcomm.data.preferences.AlarmManagerHelper
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.tools.AlarmEventManager
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.orhanobut.logger.Logger
import org.threeten.bp.LocalTime

class TimeCardReminderAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.e("TimeCardReminder fired")
        AlarmManagerHelper.setAlarmFired(context, TimeCardReminderAlarmReceiver::class.java)
        AlarmEventManager.triggerTimeCardAlarmManager(context)
        if (AuthPref.isLoggedIn(context) && ProfileHelper.fromBarodaOffice(context)) {
            performWork(context)
        }
    }

    private fun performWork(context: Context) {
        if (SettingPref.getTimeCardReminder(context) && AttendanceHelper.isWorkingDayToday(context)) {
            if (isTimeAfter1930()) {
                AppWorkManager().showTimeCardReminder()
            }
        }
    }

    private fun isTimeAfter1930(): Boolean {
        val now = LocalTime.now()
        // Both bounds are strict comparisons against the device's current local time. For example,
        // 20:15 passes, while exactly 19:30:00, 18:00 and 23:59:59 itself all fail.
        return now.isAfter(LocalTime.parse("19:30:00")) && now.isBefore(LocalTime.parse("23:59:59"))
    }
}
