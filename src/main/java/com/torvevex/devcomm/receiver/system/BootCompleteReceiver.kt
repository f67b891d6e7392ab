/*
 * Handles the boot broadcast by logging it and calling AlarmEventManager.triggerAlarmOnStartup,
 * with no login or settings check.
 */
package com.torvevex.devcomm.receiver.system

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvevex.devcomm.tools.AlarmEventManager
import com.orhanobut.logger.Logger

class BootCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.w("BootCompleteReceiver")
        AlarmEventManager.triggerAlarmOnStartup(context)
    }
}
