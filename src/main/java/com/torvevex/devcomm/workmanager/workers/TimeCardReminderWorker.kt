/*
 * On weekdays that the tracer repository does not report as holidays, refreshes today's time card
 * entries and posts a reminder when the hours logged today fall short of the expected daily hours.
 * doWork checks the day, then performTask fetches entries, compares the hours and shows the
 * notification. A skipped day, a sent reminder and an error caught in performTask all end in
 * success.
 */
package com.torvevex.devcomm.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.repo.TimeCardRepo
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.services.SyncTimeEntryService
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.orhanobut.logger.Logger
import java.util.Calendar

class TimeCardReminderWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        val calendar = Calendar.getInstance()
        // Calendar.getInstance uses the device's default time zone, so the weekday is judged by
        // local time. Weekend days are only logged.
        if (calendar[Calendar.DAY_OF_WEEK] != Calendar.SATURDAY && calendar[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
            val tracer = RepositoryFactory.getDevTracerEventRepository(context)
            val isHolidayToday = tracer.isHolidayToday("2".toShort())
            if (!isHolidayToday) {
                performTask()
            }
        } else {
            Logger.e("Its Weekend")
        }
        return Result.success()
    }

    private fun performTask() {
        try {
            // Runs before the total is read, so any entries it stores in time count toward today's
            // hours.
            SyncTimeEntryService.fetchTimeCardEntry(context)
            val timeCardRepo: TimeCardRepo = RepositoryFactory.getTimeCardRepository(context)
            var weeklyHours: Double
            val me = ProfileHelper.getMyContact(context)
            // With no profile, 9 hours are expected. A null dailyWorkHours throws here, and the
            // catch below means no reminder is shown.
            weeklyHours = if (me != null) {
                me.dailyWorkHours!!.toDouble()
            } else {
                9.0
            }
            val totalWorkHours: Double = timeCardRepo
                .getTotalHours(
                    CalendarUtils.format(CalendarUtils.yyyyMMddFormat)
                ).toDouble()
            // For example, 8 expected and 6.5 logged gives "1.50 hour(s)". Totals at or above the
            // expected hours show nothing.
            if (totalWorkHours < weeklyHours) {
                val manager: NotificationManager =
                    NotificationManager(context)
                manager.showTimeCardReminderMessage(
                    java.lang.String.format(
                        "You forgot to punch %.2f hour(s) for today's report.",
                        (weeklyHours - totalWorkHours)
                    )
                )
            }
        } catch (e: Exception) {
            // Errors from fetching, lookup or notifying are only printed.
            e.printStackTrace()
        }
    }

}
