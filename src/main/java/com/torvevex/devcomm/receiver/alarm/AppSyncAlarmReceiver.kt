/*
 * Handles the app sync alarm by recording the firing and calling the sync trigger on every
 * delivery, then starting the sync worker only for a logged-in user.
 */
package com.torvevex.devcomm.receiver.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvevex.devcomm.data.preferences.AlarmManagerHelper
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.tools.AlarmEventManager
import com.torvevex.devcomm.workmanager.AppWorkManager

class AppSyncAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        AlarmManagerHelper.setAlarmFired(context, AppSyncAlarmReceiver::class.java)
        AlarmEventManager.triggerAppSyncAlarmManager(context)
        // A logged-out user still gets the alarm bookkeeping above; only the worker is skipped.
        if (AuthPref.isLoggedIn(context)) {
            AppWorkManager().startAppSyncWorker()
        }
    }
}
