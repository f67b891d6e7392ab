/*
 * Handles taps on the time card reminder notification. One action opens the screen for adding
 * hours, and the other snoozes the reminder through AppWorkManager and shows a snooze message. For
 * any non-empty action, matched or not, it then logs action_timecard_notification_click with the
 * user id and cancels the time card notification.
 */
package com.torvevex.devcomm.receiver.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.view.activity.AddTimeCardActivity
import com.torvevex.devcomm.workmanager.AppWorkManager

class TimeCardActionReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "TimeCardActionReceiver"

        const val ACTION_ADD_HOURS = "action_add_hours"
        /**
         * Same string as the snooze constants in the attendance and expertise receivers, so the
         * action value alone does not tell the three apart.
         */
        const val ACTION_SNOOZE = "action_snooze"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action

        if(TextUtils.isEmpty(action))
            return

        val params = Bundle()
        params.putLong("user_id", ProfileHelper.getUserId(context))

        when (action){
            ACTION_ADD_HOURS -> {
                val intent = Intent(context, AddTimeCardActivity::class.java)
                // Needed because a receiver's context is not an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            ACTION_SNOOZE -> {
                params.putBoolean("action_snooze", true)

                val workManager = AppWorkManager()
                workManager.snoozeTimeCardReminder()

                BaseJobIntentService.showMessage(context, context.getString(R.string.message_snooze_30_mins))
            }
        }

        FirebaseAnalyticsManager(context).logEvent("action_timecard_notification_click", params)
        NotificationManager.Channel_2.cancel(context, NotificationManager.TIMECARD_NOTIFICATION_ID)
    }
}
