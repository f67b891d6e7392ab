/*
 * Replaces the stored meetings with the server's list and rebuilds their reminders. When a meeting
 * list arrives, every reminder is cancelled, the list is stored, and one reminder is scheduled per
 * meeting. Exceptions are printed, and EVENT_MEETING_SYNC is posted afterwards in every case.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.workmanager.reminder.MeetingReminderWorker
import org.greenrobot.eventbus.EventBus

class SyncMeetingService : BaseJobIntentService() {

    companion object {
        fun startService(context: Context) {
            JobIntentService.enqueueWork(
                context,
                SyncMeetingService::class.java,
                ServiceId.JOB_ID_MEETING,
                Intent()
            )
        }
    }

    override fun handleWork(context: Context) {
        try {
            val list = RetrofitClient.meetingService.getMeetings().execute().body()
            // Reminders are cancelled only when meetings came back; after an error the stored
            // meetings and their reminders stay.
            if (list?.meetings != null) MeetingReminderWorker.cancelAll(context)
            val meetingRepository = RepositoryFactory.getMeetingRepository(context)
            // An empty list still replaces the stored meetings, leaving none and scheduling no
            // reminders.
            list?.meetings?.let { meetingRepository.replaceAllMeetings(it) }
            // Reminders are added only after cancelAll, so the new ones are not cancelled along
            // with the old.
            list?.meetings?.forEach {
                MeetingReminderWorker.addMeetingReminder(context, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventBus.getDefault().post(AppSyncEvent(EVENT_MEETING_SYNC))
    }
}
