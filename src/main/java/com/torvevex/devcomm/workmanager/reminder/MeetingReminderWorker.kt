/*
 * Schedules and delivers per-meeting reminders through delayed WorkManager jobs.
 * addMeetingReminder first cancels the meeting's earlier jobs. It may then enqueue a start
 * reminder 15 minutes before the start and a finish reminder at the end. The resulting work ids
 * are stored in WorkManagerPref under the meeting id so they can be cancelled later. Each job
 * carries the meeting id and a completed flag. When a job runs, doWork reloads the meeting and
 * posts either a start notification or an add-meeting-hours notification. cancelAll drops every
 * job with the shared tag and clears the stored ids.
 */
package com.torvevex.devcomm.workmanager.reminder

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.preferences.WorkManagerPref
import com.torvevex.devcomm.tools.NotificationManager
import com.orhanobut.logger.Logger
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

class MeetingReminderWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // A missing id reads as 0L. If no meeting is found for the id, nothing is shown and the
        // job still reports success.
        val meetingId = inputData.getLong(MEETING_ID, 0L)
        val meetingStatus = inputData.getBoolean(MEETING_COMPLETED, false)
        val meetingRepository = RepositoryFactory.getMeetingRepository(context)
        val meeting = meetingRepository.getMeetingById(meetingId)
        if (meeting != null)
            generateNotificationIntent(meeting, meetingStatus)

        return Result.success()
    }

    private fun generateNotificationIntent(meeting: Meeting, isComplete: Boolean) {
        // A true flag comes only from the finish reminder scheduled at the end time, and a false
        // flag comes from the start reminder.
        if (isComplete) {
            val messageFormat = context
                .getString(R.string.notification_message_meeting_completed)
            val message = String.format(messageFormat, meeting.agenda, Locale.getDefault())
            NotificationManager(context)
                .addMeetingHours(
                    applicationContext.getString(R.string.app_name),
                    message,
                    meeting = meeting
                )
        } else {
            val messageFormat = context
                .getString(R.string.notification_message_meeting)
            val message = String.format(messageFormat, meeting.agenda, Locale.getDefault())
            NotificationManager(context)
                .showMeeting(
                    context.getString(R.string.app_name),
                    message,
                    meeting = meeting
                )
        }
    }

    companion object {
        private const val MEETING_ID = "extra_meeting_id"
        private const val MEETING_COMPLETED = "extra_meeting_status"
        private const val TAG_MEETING_REMINDER_WORK = "work_manager.meeting_reminder"

        fun cancelMeetingReminder(context: Context, meeting: Meeting) {
            // When nothing is stored for this meeting, workIds is null and nothing is cancelled.
            // The stored strings are the UUID texts returned by startMeetingWorker.
            val workIds = WorkManagerPref.getMeetingWorker(context, meeting.id)
            val workManager = WorkManager.getInstance()
            workIds?.forEach {
                workManager.cancelWorkById(UUID.fromString(it))
            }
        }

        fun cancelAll(context: Context) {
            val workManager = WorkManager.getInstance()
            workManager.cancelAllWorkByTag(TAG_MEETING_REMINDER_WORK)
            // The stored work ids are cleared together with the tagged jobs.
            WorkManagerPref.getSharedPref(context).clear()
        }

        fun addMeetingReminder(context: Context, meeting: Meeting) {
            // Cancelling first keeps a rescheduled meeting from firing both its old and its new
            // reminders.
            cancelMeetingReminder(context, meeting)

            // Schedule Meeting Start Reminder
            val startMeetingWorkerId = generateMeetingStartReminder(meeting)

            // Schedule Meeting Finish Reminder
            val finishMeetingWorkerId = generateMeetingFinishReminder(meeting)

            // A blank id means that reminder was not scheduled, so only real ids are stored. The
            // set may be empty.
            val ids = hashSetOf<String>()
            if (startMeetingWorkerId.isNotBlank()) ids.add(startMeetingWorkerId)
            if (finishMeetingWorkerId.isNotBlank()) ids.add(finishMeetingWorkerId)

            WorkManagerPref.addMeetingWorker(context, meeting.id, ids)
        }

        private fun generateMeetingStartReminder(meeting: Meeting): String {
            // Example: a start 60 minutes away gives a delay of 3,600,000 - 900,000 = 2,700,000
            // ms. A start less than 15 minutes away gives a non-positive value, so no start
            // reminder is scheduled.
            val reminder = TimeUnit.MINUTES.toMillis(15)
            val duration = getDifference(meeting.localStartTime) - reminder
            return if (duration > 0L) {
                Logger.w("Schedule Meeting Start Reminder after $duration millis")
                startMeetingWorker(duration, meeting.id, false)
            } else ""
        }

        private fun generateMeetingFinishReminder(meeting: Meeting): String {
            val duration = getDifference(meeting.localEndTime)
            // No finish reminder is scheduled when the end time has already passed or when
            // projectId is 0.
            return if (duration > 0L && meeting.projectId != 0L) {
                Logger.w("Schedule Meeting Complete Reminder after $duration millis")
                startMeetingWorker(duration, meeting.id, true)
            } else ""
        }

        private fun getDifference(calendar: Calendar): Long {
            // Returns milliseconds from now, and the result is positive only when the given time
            // lies in the future.
            return calendar.timeInMillis - Calendar.getInstance().timeInMillis
        }

        private fun startMeetingWorker(
            duration: Long,
            meetingId: Long,
            isComplete: Boolean
        ): String {
            val data = Data.Builder().apply {
                putLong(MEETING_ID, meetingId)
                putBoolean(MEETING_COMPLETED, isComplete)
            }.build()
            val workRequest = OneTimeWorkRequest.Builder(MeetingReminderWorker::class.java)
                .addTag(TAG_MEETING_REMINDER_WORK)
                .setInputData(data)
                .setInitialDelay(duration, TimeUnit.MILLISECONDS)
                .build()
            WorkManager.getInstance().enqueue(workRequest)
            // The request id exists before the work runs, which is what lets addMeetingReminder
            // store it for later cancellation.
            return workRequest.id.toString()
        }
    }
}
