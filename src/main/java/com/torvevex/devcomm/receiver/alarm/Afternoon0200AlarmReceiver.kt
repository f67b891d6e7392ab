/*
 * Handles the afternoon alarm broadcast. It records the firing, calls AlarmEventManager's
 * afternoon trigger and asks AppWorkManager for the short time card reminder, with no login check.
 * When remote config enables EOM, it may also post a nomination reminder chosen by the day of the
 * month.
 */
package com.torvevex.devcomm.receiver.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvevex.devcomm.data.preferences.AlarmManagerHelper
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.tools.AlarmEventManager
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.orhanobut.logger.Logger
import java.util.Calendar

class Afternoon0200AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.e("Afternoon 02:00 PM AlarmReceiver fired")
        AlarmManagerHelper.setAlarmFired(context, Afternoon0200AlarmReceiver::class.java)
        AlarmEventManager.triggerAfternoon0200AlarmManager(context)
        AppWorkManager().showShortTimeCardReminder()

        if (RemoteConfig(context).isEOMEnabled) {
            showEOMReminderNotification(context)
        }
    }

    private fun showEOMReminderNotification(context: Context) {
        val calendar = Calendar.getInstance()
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Only two days in a month qualify. In a 30-day month maxDayOfMonth is 30, so the first
        // message goes out on day 25 and the last-chance message on day 30. In a 28-day February
        // they fall on days 23 and 28, and any other day shows nothing.
        if (currentDay == maxDayOfMonth - 5) {
            NotificationManager(context).showEOMNominationReminderMessage("You have only a few days left, Nominate the Employee for this month and appreciate their work. Cast your vote Now!")
        } else if (currentDay == maxDayOfMonth) {
            NotificationManager(context).showEOMNominationReminderMessage("Last chance to Nominate an Employee for the month. Take out 2 minutes and nominate someone.")
        }
    }
}
