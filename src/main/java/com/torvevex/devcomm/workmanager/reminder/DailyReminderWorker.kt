/*
 * Runs as a one-shot WorkManager job that posts one daily summary notification built from the
 * count of today's calendar events plus the count of today's meetings. doWork gates on the
 * daily-reminder setting. showEventNotification then adds the counts from two separate
 * repositories and picks either a no-events string or a formatted count string. The notification
 * is posted even when the total is zero, so a summary always appears while the setting is on.
 */
package com.torvevex.devcomm.workmanager.reminder

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.orhanobut.logger.Logger
import java.util.Locale

class DailyReminderWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        Logger.d(
            "Daily Work Starting " + CalendarUtils.format(
                CalendarUtils.ddMMyyyy_HH_mm_ss
            )
        )
        if (SettingPref.getDailyReminder(context))
            showEventNotification()
        return Result.success()
    }

    private fun showEventNotification() {
        val calendarEvents = getCalendarEventCount()
        val meetings = getTodaysMeetingCount()
        // Example: two calendar events and one meeting give 3, which is the number placed into the
        // dashboard_today_message format.
        val totalEvents = calendarEvents + meetings

        val messageNoEvents = applicationContext
            .getString(R.string.dashboard_today_no_message)
        // The no-events text is the default, and it is replaced only when totalEvents is above
        // zero.
        var message = messageNoEvents
        if (totalEvents > 0) {
            val messageEvents = applicationContext
                .getString(R.string.dashboard_today_message)
            message = String.format(messageEvents, totalEvents, Locale.getDefault())
        }

        NotificationManager(context)
            .showDailyEventNotification(
                applicationContext.getString(R.string.app_name),
                message
            )
    }

    /**
     * Only the size is used. The meeting list itself is fetched and then discarded.
     */
    private fun getTodaysMeetingCount(): Int {
        val meetingRepository = RepositoryFactory.getMeetingRepository(context)
        val todayMeetings = meetingRepository.getTodaysMeetings()
        return todayMeetings.size
    }

    /**
     * This method counts events from the DevTracer event repository, which is separate from the
     * meeting repository, so the two counts do not overlap through this code.
     */
    private fun getCalendarEventCount(): Int {
        val eventRepository = RepositoryFactory.getDevTracerEventRepository(context)
        val todayEvents = eventRepository.getTodaysEvents()
        return todayEvents.size
    }

    companion object {
        private const val TAG_DAILY_REMINDER_WORK = "work_manager.daily_reminder"
        /**
         * Every call enqueues another untagged-unique request, so repeated calls queue repeated
         * summaries.
         */
        fun startReminder() {
            val dailyReminderRequest = OneTimeWorkRequest.Builder(DailyReminderWorker::class.java)
                .addTag(TAG_DAILY_REMINDER_WORK)
                .build()
            WorkManager.getInstance().enqueue(dailyReminderRequest)
        }

    }
}
