/*
 * Wraps WorkManager to enqueue one-time background jobs for reminders, sync, attendance and email.
 * The generate methods run their reminder only when the user is logged in and a session preference
 * flag is true; the flag defaults to true and is stored as false after scheduling. So each
 * reminder fires once until that flag is set back or forceCheck is passed. The show and snooze
 * methods first cancel work under their tag, so repeated calls replace pending requests of that
 * tag instead of stacking them. Most requests here need a connected network through
 * networkConstrain; the attendance and email requests do not.
 */
package com.torvevex.devcomm.workmanager

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.torvevex.devcomm.workmanager.reminder.BirthdayReminderWorker
import com.torvevex.devcomm.workmanager.reminder.DailyReminderWorker
import com.torvevex.devcomm.workmanager.reminder.UpdateExpertiseReminderWorker
import com.torvevex.devcomm.workmanager.reminder.WorkAnniversaryReminderWorker
import com.torvevex.devcomm.workmanager.workers.AppSyncWorker
import com.torvevex.devcomm.workmanager.workers.AttendanceWorker
import com.torvevex.devcomm.workmanager.workers.EmailWorker
import com.torvevex.devcomm.workmanager.workers.LeaveReminderWorker
import com.torvevex.devcomm.workmanager.workers.RediscoverDayWorker
import com.torvevex.devcomm.workmanager.workers.ShortTimeCardHoursReminderWorker
import com.torvevex.devcomm.workmanager.workers.TimeCardReminderWorker
import com.orhanobut.logger.Logger

import java.util.concurrent.TimeUnit

class AppWorkManager {

    private val workManager: WorkManager = WorkManager.getInstance()

    /**
     * Example: the first call while logged in, with the flag true or never stored, starts the
     * daily reminder and the rediscover-day worker and stores false. A second call then does
     * nothing unless forceCheck is true. A logged-out user gets nothing, even with forceCheck.
     */
    fun generateDailyEventReminders(context: Context, forceCheck: Boolean = false) {
        val preferenceFactory = PreferenceFactory.getSessionInstance(context)
        val isReminderFired = preferenceFactory.get("login.is_daily_reminder_fired", true)

        if (AuthPref.isLoggedIn(context) && (isReminderFired || forceCheck)) {
            DailyReminderWorker.startReminder()
            startRediscoverDayWorker()
            // Cleared only after both jobs are queued; when the user is logged out the flag stays
            // true, so the next logged-in call still fires.
            preferenceFactory.put("login.is_daily_reminder_fired", false)
        }
    }

    private fun startRediscoverDayWorker() {
        val worker = OneTimeWorkRequest.Builder(RediscoverDayWorker::class.java)
            .setConstraints(networkConstrain)
            .addTag(TAG_REDISCOVER_DAY_REMINDER)
            .build()
        workManager.enqueue(worker)
    }

    /**
     * Same gating as generateDailyEventReminders, with its own preference key, so each reminder
     * type is tracked separately.
     */
    fun generateBirthdayNotifications(context: Context, forceCheck: Boolean = false) {
        val preferenceFactory = PreferenceFactory.getSessionInstance(context)
        val isReminderFired = preferenceFactory.get("login.is_birthday_reminder_fired", true)

        if (AuthPref.isLoggedIn(context) && (isReminderFired || forceCheck)) {
            BirthdayReminderWorker.startReminder()
            preferenceFactory.put("login.is_birthday_reminder_fired", false)
        }
    }

    /**
     * Same gating again, with a separate key for work anniversaries.
     */
    fun generateWorkAnniversaryNotifications(context: Context, forceCheck: Boolean = false) {
        val preferenceFactory = PreferenceFactory.getSessionInstance(context)
        val isReminderFired = preferenceFactory.get("login.is_work_anniversary_reminder_fired", true)

        if (AuthPref.isLoggedIn(context) && (isReminderFired || forceCheck)) {
            WorkAnniversaryReminderWorker.startReminder()
            preferenceFactory.put("login.is_work_anniversary_reminder_fired", false)
        }
    }

    /**
     * No tag cancellation and no network constraint, so each call adds another attendance job that
     * becomes eligible five minutes later.
     */
    fun startAttendanceWork() {
        Logger.d("Attendance reminders Initiated")

        val attendanceWorkRequest = OneTimeWorkRequest.Builder(AttendanceWorker::class.java)
            .addTag(TAG_ATTENDANCE_WORK)
            .setInitialDelay(5, TimeUnit.MINUTES)
            .build()

        workManager.enqueue(attendanceWorkRequest)
    }

    /**
     * Nothing is cancelled by tag first, so repeated calls can queue several sync jobs that each
     * wait for a connection.
     */
    fun startAppSyncWorker() {
        Logger.d("App Sync worker initiated")

        val appSyncWorker = OneTimeWorkRequest.Builder(AppSyncWorker::class.java)
            .addTag(TAG_APP_SYNC_WORK)
            .setConstraints(networkConstrain)
            .build()

        workManager.enqueue(appSyncWorker)
    }

    fun showLeaveReminder() {
        // Cancelling by tag first means a pending or running leave reminder is replaced by the new
        // request rather than running alongside it.
        workManager.cancelAllWorkByTag(TAG_LEAVE_REMINDER)
        Logger.d("LeaveReminder worker initiated")
        val leaveReminderRequest = OneTimeWorkRequest.Builder(LeaveReminderWorker::class.java)
            .addTag(TAG_LEAVE_REMINDER)
            .setConstraints(networkConstrain)
            .build()

        workManager.enqueue(leaveReminderRequest)
    }

    fun showTimeCardReminder() {
        workManager.cancelAllWorkByTag(TAG_TIMECARD_REMINDER)
        Logger.d("TimeCardReminder worker initiated")
        val timeCardReminderRequest = OneTimeWorkRequest.Builder(TimeCardReminderWorker::class.java)
            .addTag(TAG_TIMECARD_REMINDER)
            .setConstraints(networkConstrain)
            .build()

        workManager.enqueue(timeCardReminderRequest)
    }

    fun showShortTimeCardReminder() {
        workManager.cancelAllWorkByTag(TAG_SHORT_TIMECARD_REMINDER)
        Logger.d("Short TimeCardReminder worker initiated")
        val shortTimeCardReminderRequest =
            OneTimeWorkRequest.Builder(ShortTimeCardHoursReminderWorker::class.java)
                .addTag(TAG_SHORT_TIMECARD_REMINDER)
                .setConstraints(networkConstrain)
                .build()

        workManager.enqueue(shortTimeCardReminderRequest)
    }

    fun showUpdateExpertiseCardReminder() {
        workManager.cancelAllWorkByTag(TAG_UPDATE_EXPERTISE_REMINDER)
        Logger.d("Update Expertise TimeCardReminder worker initiated")

        val updateExpertiseReminderRequest =
            OneTimeWorkRequest.Builder(UpdateExpertiseReminderWorker::class.java)
                .addTag(TAG_UPDATE_EXPERTISE_REMINDER)
                .setConstraints(networkConstrain)
                .build()

        workManager.enqueue(updateExpertiseReminderRequest)
    }

    /**
     * Shares its tag with showTimeCardReminder, so snoozing cancels any immediate time card
     * reminder and queues one that waits 30 minutes and a connection.
     */
    fun snoozeTimeCardReminder() {
        workManager.cancelAllWorkByTag(TAG_TIMECARD_REMINDER)
        Logger.d("TimeCardReminder snooze worker initiated")
        val timeCardReminderRequest = OneTimeWorkRequest.Builder(TimeCardReminderWorker::class.java)
            .addTag(TAG_TIMECARD_REMINDER)
            .setConstraints(networkConstrain)
            .setInitialDelay(30, TimeUnit.MINUTES)
            .build()

        workManager.enqueue(timeCardReminderRequest)
    }

    /**
     * Mirrors snoozeTimeCardReminder for the expertise reminder; it shares its tag with
     * showUpdateExpertiseCardReminder, so either call replaces the other's pending work.
     */
    fun snoozeUpdateExpertiseReminder() {
        workManager.cancelAllWorkByTag(TAG_UPDATE_EXPERTISE_REMINDER)
        Logger.d("UpdateExpertiseReminder snooze worker initiated")
        val updateExpertiseReminderRequest =
            OneTimeWorkRequest.Builder(UpdateExpertiseReminderWorker::class.java)
                .addTag(TAG_UPDATE_EXPERTISE_REMINDER)
                .setConstraints(networkConstrain)
                .setInitialDelay(30, TimeUnit.MINUTES)
                .build()

        workManager.enqueue(updateExpertiseReminderRequest)
    }

    /**
     * Recipients, subject and body go into the request's input Data under EmailWorker's key
     * constants, with no tag and no network constraint. Data.Builder.build throws if the
     * serialized data exceeds WorkManager's size limit, so a very long body fails here before
     * anything is queued.
     */
    fun sendEmail(emailRecipients: Array<String>, subject: String, body: String) {
        Logger.d("Email work initiated")

        val emailWorkRequest = OneTimeWorkRequest.Builder(EmailWorker::class.java)
        val data = Data.Builder()
            .putStringArray(EmailWorker.EXTRA_EMAIL_RECIPIENTS, emailRecipients)
            .putString(EmailWorker.EXTRA_EMAIL_SUBJECT, subject)
            .putString(EmailWorker.EXTRA_EMAIL_BODY, body)
            .build()

        emailWorkRequest.setInputData(data)
        workManager.enqueue(emailWorkRequest.build())
    }

    /**
     * Null cancels every job known to WorkManager, including work enqueued outside this class; a
     * tag cancels only the jobs carrying that tag.
     */
    fun clearAll(workTag: String? = null) {
        if (workTag == null) {
            WorkManager.getInstance().cancelAllWork()
            Logger.d("All TAGS work cancelled")
        } else {
            workManager.cancelAllWorkByTag(workTag)
            Logger.d("Tag: $workTag cancelled")
        }

    }

    /**
     * cancelAllWorkByTag and clearAll match against these tag strings, so changing one leaves work
     * already queued under the old value uncancelled. The network constraint is rebuilt on every
     * read and accepts any connected network type.
     */
    companion object {
        val TAG_APP_SYNC_WORK = "app_sync_work"
        val TAG_ATTENDANCE_WORK = "attendance_work"
        val TAG_DAILY_REMINDER_WORK = "daily_reminder_work"

        val TAG_LEAVE_REMINDER = "tag_leave_reminder"
        val TAG_TIMECARD_REMINDER = "tag_timecard_reminder"
        val TAG_SHORT_TIMECARD_REMINDER = "tag_short_timecard_reminder"
        val TAG_UPDATE_EXPERTISE_REMINDER = "tag_update_expertise_reminder"
        val TAG_REDISCOVER_DAY_REMINDER = "tag_rediscover_day_reminder"


        val BUNDLE_FOR_WORD_MODEL = "extra_key_word_model"
        val BUNDLE_FOR_WORD = "extra_key_word"
        // App worker constrains
        private val networkConstrain: Constraints
            get() = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    }
}
