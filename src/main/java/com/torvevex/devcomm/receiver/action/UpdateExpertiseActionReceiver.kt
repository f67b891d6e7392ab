/*
 * Handles taps on the update-expertise reminder notification by opening UpdateExpertiseActivity or
 * snoozing the reminder through AppWorkManager. Any non-empty action then logs
 * action_update_expertise_notification_click and cancels that notification.
 */
package com.torvevex.devcomm.receiver.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.torvevex.devcomm.R
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.view.activity.UpdateExpertiseActivity
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.orhanobut.logger.Logger

class UpdateExpertiseActionReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "UpdateExpertiseActionReceiver"

        const val ACTION_UPDATE_NOW = "update_now"
        const val ACTION_SNOOZE = "action_snooze"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action

        // Called before the empty check, so it runs even for actions that are then ignored.
        Logger.d(action)
        if(TextUtils.isEmpty(action))
            return

        // Unlike the time card receiver, this bundle carries no user id. The update-now event is
        // logged with empty params, and the snooze event carries only action_snooze.
        val params = Bundle()
        when (action){
            ACTION_UPDATE_NOW -> {
                val intent = Intent(context, UpdateExpertiseActivity::class.java)
                // Required when starting an activity from a receiver context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            ACTION_SNOOZE -> {
                params.putBoolean("action_snooze", true)

                val workManager = AppWorkManager()
                workManager.snoozeUpdateExpertiseReminder()

                BaseJobIntentService.showMessage(context, context.getString(R.string.message_snooze_30_mins))
            }
        }

        FirebaseAnalyticsManager(context).logEvent("action_update_expertise_notification_click", params)
        NotificationManager.Channel_2.cancel(context, NotificationManager.UPDATE_EXPERTISE_NOTIFICATION_ID)
    }
}
