/*
 * Handles the quarterly alarm by recording the firing, calling the quarterly trigger and asking
 * AppWorkManager for the expertise card reminder.
 */
package com.torvevex.devcomm.receiver.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvevex.devcomm.data.preferences.AlarmManagerHelper
import com.torvevex.devcomm.tools.AlarmEventManager
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.orhanobut.logger.Logger

class QuarterlyAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.e("Quarterly 11:00 AM AlarmReceiver fired")
        AlarmManagerHelper.setAlarmFired(context, QuarterlyAlarmReceiver::class.java)
        AlarmEventManager.triggerQuarterly1100AlarmManager(context)
        // Nothing here checks the date or login state, so every delivery of this broadcast shows
        // the reminder.
        AppWorkManager().showUpdateExpertiseCardReminder()
    }
}
