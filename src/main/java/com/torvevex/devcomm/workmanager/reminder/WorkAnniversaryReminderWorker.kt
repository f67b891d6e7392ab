/*
 * Runs as a one-shot WorkManager job that posts one notification per contact whose work
 * anniversary falls today. startReminder enqueues the job. When it runs, doWork checks the
 * work-anniversary setting, and only if it is on does it fetch today's matching contacts from the
 * contact repository and pass each one to NotificationManager. Success is returned in every case,
 * including when the setting is off or the list is empty, so the job is never retried.
 */
package com.torvevex.devcomm.workmanager.reminder

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.orhanobut.logger.Logger

class WorkAnniversaryReminderWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        Logger.d(
            "Anniversary Work Starting " + CalendarUtils.format(
                CalendarUtils.ddMMyyyy_HH_mm_ss
            )
        )
        // With the setting off, no repository query runs and no notification is posted.
        if (SettingPref.getWorkAnniversaryReminder(context))
            showWorkAnniversaryReminder()
        return Result.success()
    }

    private fun showWorkAnniversaryReminder() {
        val contactRepository = RepositoryFactory.getContactRepository(context)
        val workAnniversaryContacts = contactRepository.getWorkAnniversaryContactsByToday()
        Logger.d("Total anniversary wishes: ${workAnniversaryContacts.size}")
        // An empty list skips the loop, while the count of zero is still logged above.
        if (workAnniversaryContacts.isNotEmpty()) {
            for (contact in workAnniversaryContacts) {
                Logger.d("Anniversary - ${contact.fullName}")
                // A new NotificationManager is created for each contact, so every contact gets its
                // own showWorkAnniversary call.
                NotificationManager(context)
                    .showWorkAnniversary(contact)
            }
        }
    }

    companion object {
        private const val TAG_WORK_ANNIVERSARY_REMINDER_WORK = "work_manager.work_anniversary_reminder"
        /**
         * Each call enqueues a separate request that is not unique work, so calling it twice
         * queues two runs.
         */
        fun startReminder() {
            val workAnniversaryRequest = OneTimeWorkRequest.Builder(WorkAnniversaryReminderWorker::class.java)
                .addTag(TAG_WORK_ANNIVERSARY_REMINDER_WORK)
                .build()
            WorkManager.getInstance().enqueue(workAnniversaryRequest)
        }

    }
}
