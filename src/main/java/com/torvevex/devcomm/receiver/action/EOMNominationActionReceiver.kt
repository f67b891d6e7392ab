/*
 * Handles taps on the EOM nomination notification. The vote action opens either an in-app
 * nomination screen or a form link, chosen by a remote config flag. Every other non-empty action,
 * including ACTION_NOT_NOW, falls straight through to the shared tail that logs
 * reminder_eom_nomination and cancels the notification.
 */
package com.torvevex.devcomm.receiver.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.torvevex.customtabs.chrome.ChromeIntent
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.view.activity.AddEOMNominationActivity

class EOMNominationActionReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "AttendanceActionReceiver"

        const val ACTION_VOTE_NOW = "action_vote_now"
        const val ACTION_NOT_NOW = "action_not_now"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action

        if(TextUtils.isEmpty(action))
            return

        when (action){
            ACTION_VOTE_NOW -> {

                val isEOMActive = RemoteConfig(context).isEOMNativeActive

                if(isEOMActive) {
                    val intent = Intent(context, AddEOMNominationActivity::class.java)
                    // Required because the receiver's context is not an activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } else {

                    // When the flag is false, the form link from remote config opens through
                    // ChromeIntent from the background, and no activity of this app is started.
                    val eomLink = RemoteConfig(context).eOMFormLink
                    ChromeIntent.Builder(context)
                        .launchFromBackground()
                        .launchUrl(eomLink)
                }
            }
        }

        FirebaseAnalyticsManager(context).logEvent("reminder_eom_nomination")

        NotificationManager.Channel_2.cancel(context, NotificationManager.EOM_NOMINATION_NOTIFICATION_ID)
    }
}
