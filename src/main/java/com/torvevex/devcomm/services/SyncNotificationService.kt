/*
 * Posts an AppSyncEvent carrying EVENT_NOTIFICATION_SYNC on the default EventBus whenever its
 * queued job runs, and fetches or stores nothing. startService enqueues that job under
 * ServiceId.JOB_ID_NOTIFICATIONS with an empty Intent.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.torvevex.devcomm.events.AppSyncEvent

import org.greenrobot.eventbus.EventBus

@Deprecated("Not Used anymore")
class SyncNotificationService : BaseJobIntentService() {

    override fun handleWork(context: Context) {
        EventBus.getDefault().post(AppSyncEvent(BaseJobIntentService.EVENT_NOTIFICATION_SYNC))
    }

    companion object {
        fun startService(context: Context) {
            JobIntentService.enqueueWork(context, SyncNotificationService::class.java, ServiceId.JOB_ID_NOTIFICATIONS,
                    Intent())
        }
    }
}
