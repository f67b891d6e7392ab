/*
 * Reminds the user when the time-card hours entered this month fall short of the expected hours.
 * doWork first decides whether today is a reminder day. performTask then fetches entered time
 * cards from the first of the month through yesterday via SyncTimeEntryService and compares their
 * sum with getTotalHours. getTotalHours adds the daily work hours for each non-weekend,
 * non-holiday day in that same range. The repository and contact are read once, when the worker is
 * constructed, and shared by every method.
 */
package com.torvevex.devcomm.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.services.SyncTimeEntryService
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import java.util.Calendar

class ShortTimeCardHoursReminderWorker(
    val context: Context,
    workerParams: WorkerParameters)
    : Worker(context, workerParams)
{
    private val repository = RepositoryFactory.getDevTracerEventRepository(context)
    private val mContact: Contact? = ProfileHelper.getMyContact(context)
    /**
     * Fallback daily hours, used when the contact or its dailyWorkHours is null.
     */
    val FULL_TIME_HOURS_VAODODARA = 9

    // Reminds on Thursday when Friday is a holiday, on a working Friday,
    // or on the third-last day of the month if it is a working day.
    override fun doWork(): Result {
        val calendar = Calendar.getInstance()
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
        val friday = if (dayOfWeek == Calendar.FRIDAY) {
            true
        } else
            false

        if (calendar[Calendar.DAY_OF_WEEK] == Calendar.THURSDAY) {
            // Cloning leaves the original calendar unchanged while the copy is moved forward one
            // day.
            val tomorrow = calendar.clone() as Calendar
            tomorrow.add(Calendar.DATE, 1)
            if (isHoliday(tomorrow)) {
                performTask()
            }
        } else if (friday) {
            if (!isHoliday(calendar)) {
                performTask()
            }
        } else {
            val calendar = Calendar.getInstance()
            val day = calendar[Calendar.DAY_OF_MONTH]
            val totalDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

            // Moves the fresh calendar to the third-last day, e.g. day 28 in a 30-day month. When
            // the day check passes, that date is today, and it is tested for holiday and weekend.
            calendar.set(Calendar.DAY_OF_MONTH, totalDays - 2)

            if (day == totalDays - 2) {
                if (!isHoliday(calendar) && !isWeekend(calendar)) {
                    performTask()
                }
            }
        }

        return Result.success()
    }

    private fun isHoliday(calendar: Calendar): Boolean {
        return repository.isHolidayToday("2".toShort(), calendar)
    }

    private fun isWeekend(calendar: Calendar): Boolean {
        return calendar[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY
                || calendar[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY
    }

    private fun performTask() {
        try {
            val currentMonth = Calendar.getInstance()

            val end = Calendar.getInstance()
            // The range ends yesterday, so today's hours are left out of both the fetch and the
            // expected total.
            end.add(Calendar.DATE, -1)

            val start = Calendar.getInstance()
            start.set(Calendar.DAY_OF_MONTH, currentMonth.getActualMinimum(Calendar.DAY_OF_MONTH))

            val diff = end.timeInMillis - start.timeInMillis

            // On the 1st, yesterday falls in the previous month, so diff is negative and no
            // reminder is sent.
            if (diff < 0) return

            // Whole days between the two instants, truncated; fewer than one also stops early.
            val dayCount = (diff / (24 * 60 * 60 * 1000)).toInt()

            if (dayCount < 1) {
                return
            }

            val startDate = CalendarUtils.format(start.time, CalendarUtils.yyyyMMddFormat)
            val endDate = CalendarUtils.format(end.time, CalendarUtils.yyyyMMddFormat)
            val cardEntry = SyncTimeEntryService.fetchTimeCardEntry(context, startDate, endDate)
            val savedTimeCard = cardEntry?.timeCardModel?.timeCards
            val totalHours = getTotalHours().toFloat()
            // The contact's daily hours are truncated to an Int here, while getTotalHours adds
            // them as a Double.
            val dailyWorkHours = mContact?.dailyWorkHours?.toInt() ?: FULL_TIME_HOURS_VAODODARA
            // Expected days come from expected hours divided by daily hours, e.g. 63 hours at 9
            // per day gives 7.
            val totalWorkDays = (totalHours / dailyWorkHours).toInt()
            // When no time cards come back, zero hours entered are assumed, so the full expected
            // total counts as missing.
            val totalHoursEntered = if (savedTimeCard == null)
                0.toFloat()
            else
                savedTimeCard.map { it.taskHours.toFloat() }.sum()

            val lessHours = totalHours - totalHoursEntered

            if (lessHours > 0) {
                // A reminder needs both missing hours and more than one expected working day.
                if (totalWorkDays > 1) {
                    val dateStr = CalendarUtils.format(end.time, CalendarUtils.dMMMyyyy)

                    // "hours" is used when the shortfall exceeds 1, e.g. 63 expected and 58.5
                    // entered gives "Need 4.50 hours more to match total hours for 7 working
                    // days."
                    val template = if (lessHours > 1)
                        "Need %.2f hours more to match total hours for %d working days."
                    else
                        "Need %.2f hour more to match total hours for %d working days."

                    val msg = String.format(template, lessHours, totalWorkDays)
                    NotificationManager(context).showTimeCardReminderMessage(msg, false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks day by day from the 1st through yesterday inclusive. For each day that is neither
     * weekend nor holiday, it adds the contact's daily hours, or the fallback of 9. The holiday
     * lookup runs only for weekdays, because of short-circuiting. The result is 0 on the 1st,
     * since the range is empty.
     */
    private fun getTotalHours(): Double {
        val fromCalendar = Calendar.getInstance()
        fromCalendar[Calendar.DAY_OF_MONTH] =
            fromCalendar.getActualMinimum(Calendar.DAY_OF_MONTH)

        val toCalendar = Calendar.getInstance()
        toCalendar.add(Calendar.DAY_OF_MONTH, -1)

        var totalHours = 0.0

        // The loop ends once fromCalendar passes toCalendar; both keep the current time of day, so
        // the last day compared is yesterday.
        while(!fromCalendar.after(toCalendar)) {
            if (!isWeekend(fromCalendar) && !isHoliday(fromCalendar)) {
                totalHours += mContact?.dailyWorkHours?.toDouble() ?: FULL_TIME_HOURS_VAODODARA.toDouble()
            }

            fromCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        return totalHours
    }
}
