/*
 * Handles the morning alarm by recording the firing, calling the morning trigger and, for a
 * logged-in user only, running performWork.
 */
package com.torvevex.devcomm.receiver.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvevex.devcomm.data.preferences.AlarmManagerHelper
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.tools.AlarmEventManager
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.orhanobut.logger.Logger

class Morning0900AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.e("Morning 09:00 AM AlarmReceiver fired")
        AlarmManagerHelper.setAlarmFired(context, Morning0900AlarmReceiver::class.java)
        AlarmEventManager.triggerMorning0900AlarmManager(context)

        if (AuthPref.isLoggedIn(context)) {
            performWork(context)
        }
    }

    /**
     * Being public, it can be called without the login check made in onReceive. It builds a fresh
     * AppWorkManager for each of its four requests: the leave reminder first, then birthday, daily
     * event and work anniversary notifications, each given the context and true.
     */
    fun performWork(context: Context) {
        AppWorkManager().showLeaveReminder()
        AppWorkManager().generateBirthdayNotifications(context, true)
        AppWorkManager().generateDailyEventReminders(context, true)
        AppWorkManager().generateWorkAnniversaryNotifications(context, true)
    }
}
