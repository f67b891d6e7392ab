/*
 * Reads and replaces calendar event rows through the DAO of the shared AppDatabase instance. A
 * date query turns a timestamp into two bounds, local midnight and the next local midnight, shifts
 * each by the zone's raw offset, and passes them to the DAO; getTodayEvents feeds it the current
 * time. Both replace methods clear the table before inserting.
 */
package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.dao.CalendarEventDao
import com.torvevex.devcomm.data.database.entity.CalendarEvent
import com.torvevex.devcomm.data.database.repo.CalendarEventRepo
import com.google.api.services.calendar.model.Event
import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CalendarEventRepoImpl(context: Context) : CalendarEventRepo {

    /**
     * The !! assertion makes construction throw if getInstance returns null.
     */
    private val calendarEventDao: CalendarEventDao =
        AppDatabase.getInstance(context)!!.calendarEventDao()


    /**
     * Sets the calendar in place to midnight of its current day in its own time zone; callers read
     * the change from the same object.
     */
    private fun clearTime(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    override fun getEventsByDate(mDate: Long): List<CalendarEvent> {

        val startCalendar = Calendar.getInstance()
        startCalendar.timeInMillis = mDate

        clearTime(startCalendar)
        // Adds the raw offset, which leaves out daylight saving. Example: in UTC+5:30, local
        // midnight is 18:30 UTC on the previous day, and adding 5.5 hours gives 00:00 UTC of the
        // same calendar date.
        startCalendar.timeInMillis += TimeZone.getDefault().rawOffset

        val endCalendar = Calendar.getInstance()
        endCalendar.timeInMillis = mDate
        // The day is advanced before the time is cleared, so the end bound is the next midnight,
        // shifted by the same offset.
        endCalendar.add(Calendar.DAY_OF_MONTH, 1)
        clearTime(endCalendar)
        endCalendar.timeInMillis += TimeZone.getDefault().rawOffset

        return calendarEventDao.getEventsByDate(
            startCalendar.timeInMillis,
            endCalendar.timeInMillis
        )
    }

    /**
     * getTodayEvents
     *
     * get today's events.
     * NOTE: call this method in background thread.
     */
    override fun getTodayEvents(): List<CalendarEvent> {
        val cal = Calendar.getInstance()
        return getEventsByDate(cal.timeInMillis)
    }

    override fun getEvents(): List<CalendarEvent> {
        return calendarEventDao.getEvents()
    }

    override fun getEventById(id: Long): CalendarEvent? {
        return calendarEventDao.getEventById(id)
    }

    override fun clearAll() {
        calendarEventDao.clearAll()
    }

    /**
     * clearAll than insert new list in database
     */
    override fun replaceAllEvents(objects: List<Event>) {
        // Clearing first means events missing from objects no longer remain stored.
        calendarEventDao.clearAll()
        objects.forEach {

            // In the Google Calendar API an all-day event sets date and a timed event sets
            // dateTime; the millisecond value of whichever is present is kept.
            val start = if (it.start.date != null) {
                it.start.date.value
            } else {
                it.start.dateTime.value
            }

            val end = if (it.end.date != null) {
                it.end.date.value
            } else {
                it.end.dateTime.value
            }

            // Events without an organizer email are only logged, so fewer rows than objects can be
            // stored.
            if (it.organizer != null && it.organizer.email != null) {
                val event = CalendarEvent(
                    0,
                    it.organizer.email,
                    it.id,
                    start,
                    it.summary,
                    end,
                    it.description
                )
                calendarEventDao.insert(event)
            } else {
                Logger.e("event.organizer is null.")
            }
        }
    }

    /**
     * localToGMT
     *
     * @param mLongDate timestamp
     * @return timestamp (gmt)
     */
    private fun localToGMT(mLongDate: Long): Long {
        val date = Date(mLongDate)
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        // Set to UTC to convert Local Time to UTC
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Get UTC date time formatted as String
        val utcString = format.format(date)
        return format.parse(utcString).time
    }

    /**
     * convertDateToLocal.
     *
     * @param mLongDate timestamp
     * @return date of local timezone.
     */
    private fun convertDateToLocal(mLongDate: Long): Date {

        // Get the calendar object which contains system's current timezone.
        val calendar = Calendar.getInstance()
        val timeZone = calendar.timeZone
        Logger.d("Local timezone $timeZone")

        val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.parse(sdf.format(mLongDate))
    }

    /**
     * clearAll than insert new list in database
     */
    override fun replaceAllCalendarEvents(objects: List<CalendarEvent>) {
        // Same order as replaceAllEvents: clear, then insert the given rows unchanged.
        calendarEventDao.clearAll()
        calendarEventDao.insertAll(objects)
    }
}
