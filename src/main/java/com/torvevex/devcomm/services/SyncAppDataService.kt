/*
 * Runs a full app sync as one job. It calls handleWork of the contact, time entry, project,
 * meeting and calendar services directly, in that order, on the same thread, and then posts
 * EVENT_ALL. An intent extra can show a sync notification while the work runs and cancel it
 * afterwards. When the user is logged in and the daily reminder flag in session preferences is
 * true, it finally runs the morning alarm receiver's work.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.receiver.alarm.Morning0900AlarmReceiver
import com.torvevex.devcomm.tools.NotificationManager
import org.greenrobot.eventbus.EventBus

class SyncAppDataService : BaseJobIntentService() {

    companion object {
        const val EXTRA_SHOW_NOTIFICATION = "extra.show_notification"

        fun startService(context: Context, showNotification: Boolean = false) {
            val intent = Intent()
            intent.putExtra(EXTRA_SHOW_NOTIFICATION, showNotification)
            JobIntentService.enqueueWork(
                context,
                SyncAppDataService::class.java,
                ServiceId.JOB_ID_SYNC_APP_DATA,
                intent
            )
        }
    }

    override fun handleWork(context: Context) {
        // mIntent may be null. The later comparisons with true treat null the same as false, so no
        // notification is shown.
        val isNotificationEnabled = mIntent?.getBooleanExtra(EXTRA_SHOW_NOTIFICATION, false)
        if (isNotificationEnabled == true) {
            NotificationManager(context).showAppSyncNotification()
        }
        // The services are created and called directly instead of enqueued, so each one finishes
        // before the next starts. The contact, meeting and calendar services also post their own
        // sync events, and the calendar one runs the album sync as well.
        SyncContactService().handleWork(context)
        SyncTimeEntryService().handleWork(context)
        SyncProjectService().handleWork(context)
        SyncMeetingService().handleWork(context)
        SyncCalendarService().handleWork(context)
        EventBus.getDefault().post(AppSyncEvent(EVENT_ALL))
        // The notification is cancelled only if it was shown above, after all five services have
        // returned.
        if (isNotificationEnabled == true) {
            NotificationManager.Channel_2.cancel(context, NotificationManager.APP_SYNC_NOTIFICATION_ID)
        }
        val preferences = PreferenceFactory.getSessionInstance(context)
        val isDailyReminderShown =
            preferences.get("login.is_daily_reminder_fired", true)
        preferences.get("login.is_birthday_reminder_fired", true)
        // The flag defaults to true, so the morning work also runs when the preference has never
        // been written.
        if (AuthPref.isLoggedIn(context) && isDailyReminderShown) {
            Morning0900AlarmReceiver().performWork(this)
        }
    }
}
