/*
 * Runs as a one-shot WorkManager job that posts one notification per contact whose birthday falls
 * today. startReminder enqueues the job. When it runs, doWork checks the birthday-reminder
 * setting, and only if it is on does it ask the contact repository for today's contacts and hand
 * each one to NotificationManager. The job reports success whether or not the setting is on or any
 * contact is found, so WorkManager never retries it.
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

class BirthdayReminderWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        Logger.d(
            "Birthdays Work Starting " + CalendarUtils.format(
                CalendarUtils.ddMMyyyy_HH_mm_ss
            )
        )
        // With the setting off, no repository query runs and no notification is posted, yet the
        // job still ends in success.
        if (SettingPref.getBirthdayReminder(context))
            showBirthdayReminder()
        return Result.success()
    }

    private fun showBirthdayReminder() {
        val contactRepository = RepositoryFactory.getContactRepository(context)
        val birthdayContacts = contactRepository.getBirthdayContactsByToday()
        Logger.d("Total birthday wishes: ${birthdayContacts.size}")
        // An empty list skips the loop, though the log line above still records a count of zero.
        if (birthdayContacts.isNotEmpty()) {
            for (contact in birthdayContacts) {
                Logger.d("Birthdays - ${contact.fullName}")
                // A fresh NotificationManager is built for every contact, so three birthdays today
                // give three separate showBirthday calls.
                NotificationManager(context)
                    .showBirthday(contact)
            }
        }
    }

    companion object {
        private const val TAG_BIRTHDAY_REMINDER_WORK = "work_manager.birthday_reminder"
        /**
         * Each call enqueues a new request that is not unique work, so calling it twice queues two
         * runs.
         */
        fun startReminder() {
            val birthdayRequest = OneTimeWorkRequest.Builder(BirthdayReminderWorker::class.java)
                .addTag(TAG_BIRTHDAY_REMINDER_WORK)
                .build()
            WorkManager.getInstance().enqueue(birthdayRequest)
        }

    }
}
